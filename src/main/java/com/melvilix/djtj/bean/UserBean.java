/*
 * A Parcelable user profile with account, profile, location and login fields plus a nested
 * access-control bean. A static field keeps one shared instance: getUserBean creates an empty one
 * on first use, and setBean or setUserbean replace it. Instances travel between components through
 * a Parcel. writeToParcel and the Parcel constructor must keep the same field order, because
 * values are read back by position, not by name.
 */
package com.melvilix.djtj.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UserBean implements Parcelable {
    /**
     * The shared instance. It is null until getUserBean, setBean or setUserbean assigns it;
     * getUserBean fills it with an empty bean if still null.
     */
    private static UserBean bean;
    /**
     * Required by Parcelable. Android calls this static field to rebuild UserBean objects, and
     * arrays of them, from a Parcel.
     */
    public static final Creator<UserBean> CREATOR = new Creator<UserBean>() {
        @Override
        public UserBean createFromParcel(Parcel in) {
            return new UserBean(in);
        }

        @Override
        public UserBean[] newArray(int size) {
            return new UserBean[size];
        }
    };
    private UserAclBean user_acl;
    /**
     * Every one of these values, including age, is a String. A bean from the no-argument
     * constructor has all of them null, messageBoardCount and level 0, and loginstatus false.
     */
    private String type, feats_mgs, uid, username, mobile, birthday, nickname, www_uid, www_username, bbs_uid, bbs_username, avatar, age, gender, resideprovince, residecity, residedist, lookingfor, h5_uid, h5_username, token;
    private int messageBoardCount;
    private boolean loginstatus;
    private String office_name;
    private int level;

    /**
     * Reads in the exact order writeToParcel writes: feats_mgs, then type, then the profile
     * strings through token, then messageBoardCount, loginstatus, office_name and level. A new
     * field needs a read here and a write there at the same position. A mismatch shifts every
     * later value into the wrong field. user_acl is not read, so it is null in the rebuilt bean.
     */
    protected UserBean(Parcel in) {
        feats_mgs = in.readString();
        type = in.readString();
        uid = in.readString();
        username = in.readString();
        mobile = in.readString();
        birthday = in.readString();
        nickname = in.readString();
        www_uid = in.readString();
        www_username = in.readString();
        bbs_uid = in.readString();
        bbs_username = in.readString();
        avatar = in.readString();
        age = in.readString();
        gender = in.readString();
        resideprovince = in.readString();
        residecity = in.readString();
        residedist = in.readString();
        lookingfor = in.readString();
        h5_uid = in.readString();
        h5_username = in.readString();
        token = in.readString();
        messageBoardCount = in.readInt();
        // The boolean travels as one byte, 1 for true and 0 for false. Any non-zero byte reads
        // back as true.
        loginstatus = in.readByte() != 0;
        office_name = in.readString();
        level = in.readInt();
    }

    /**
     * Returns this object itself, not the shared static instance.
     */
    public UserBean getBean() {
        return this;
    }

    @Override
    public String toString() {
        // The string includes every field, token and mobile among them, and nests user_acl through
        // its own toString, or shows null.
        return "UserBean{" +
                "type='" + type + '\'' +
                ", feats_mgs='" + feats_mgs + '\'' +
                ", uid='" + uid + '\'' +
                ", username='" + username + '\'' +
                ", mobile='" + mobile + '\'' +
                ", birthday='" + birthday + '\'' +
                ", nickname='" + nickname + '\'' +
                ", www_uid='" + www_uid + '\'' +
                ", www_username='" + www_username + '\'' +
                ", bbs_uid='" + bbs_uid + '\'' +
                ", bbs_username='" + bbs_username + '\'' +
                ", avatar='" + avatar + '\'' +
                ", age='" + age + '\'' +
                ", gender='" + gender + '\'' +
                ", resideprovince='" + resideprovince + '\'' +
                ", residecity='" + residecity + '\'' +
                ", residedist='" + residedist + '\'' +
                ", lookingfor='" + lookingfor + '\'' +
                ", h5_uid='" + h5_uid + '\'' +
                ", h5_username='" + h5_username + '\'' +
                ", token='" + token + '\'' +
                ", messageBoardCount=" + messageBoardCount +
                ", user_acl=" + user_acl +
                ", loginstatus=" + loginstatus +
                ", office_name='" + office_name + '\'' +
                ", level=" + level +
                '}';
    }

    /**
     * Replaces the shared instance. Passing null makes the next getUserBean call create and store
     * a new empty bean.
     */
    public static void setBean(UserBean b) {
        bean = b;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOffice_name() {
        return office_name;
    }

    public void setOffice_name(String office_name) {
        this.office_name = office_name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isLoginstatus() {
        return loginstatus;
    }

    public void setLoginstatus(boolean loginstatus) {
        this.loginstatus = loginstatus;
    }

    public String getFeats_mgs() {
        return feats_mgs;
    }

    public void setFeats_mgs(String feats_mgs) {
        this.feats_mgs = feats_mgs;
    }

    public UserBean() {
    }

    /**
     * On the first call, or after the shared instance was set to null, this stores a new empty
     * bean and returns it. Later calls return that same object until setBean or setUserbean
     * replaces it.
     */
    public static UserBean getUserBean() {
        if (bean == null) {
            return bean = new UserBean();
        }
        return bean;
    }

    /**
     * An instance method that writes the static field. It has the same effect as setBean,
     * whichever instance it is called on, and does not change this object's fields.
     */
    public void setUserbean(UserBean b) {
        bean = b;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getWww_uid() {
        return www_uid;
    }

    public void setWww_uid(String www_uid) {
        this.www_uid = www_uid;
    }

    public String getWww_username() {
        return www_username;
    }

    public void setWww_username(String www_username) {
        this.www_username = www_username;
    }

    public String getBbs_uid() {
        return bbs_uid;
    }

    public void setBbs_uid(String bbs_uid) {
        this.bbs_uid = bbs_uid;
    }

    public String getBbs_username() {
        return bbs_username;
    }

    public void setBbs_username(String bbs_username) {
        this.bbs_username = bbs_username;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getResideprovince() {
        return resideprovince;
    }

    public void setResideprovince(String resideprovince) {
        this.resideprovince = resideprovince;
    }

    public String getResidecity() {
        return residecity;
    }

    public void setResidecity(String residecity) {
        this.residecity = residecity;
    }

    public String getResidedist() {
        return residedist;
    }

    public void setResidedist(String residedist) {
        this.residedist = residedist;
    }

    public String getLookingfor() {
        return lookingfor;
    }

    public void setLookingfor(String lookingfor) {
        this.lookingfor = lookingfor;
    }

    public String getH5_uid() {
        return h5_uid;
    }

    public void setH5_uid(String h5_uid) {
        this.h5_uid = h5_uid;
    }

    public String getH5_username() {
        return h5_username;
    }

    public void setH5_username(String h5_username) {
        this.h5_username = h5_username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getMessageBoardCount() {
        return messageBoardCount;
    }

    public void setMessageBoardCount(int messageBoardCount) {
        this.messageBoardCount = messageBoardCount;
    }

    public UserAclBean getUser_acl() {
        return user_acl;
    }

    public void setUser_acl(UserAclBean user_acl) {
        this.user_acl = user_acl;
    }


    public boolean checkLogin() {
        if (getBean() != null)
            return true;
        return false;
    }

    @Override
    public int describeContents() {
        // 0 marks that none of the written values are file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order must mirror the Parcel constructor exactly. The flags argument is not used.
        // user_acl is not among the written values.
        parcel.writeString(feats_mgs);
        parcel.writeString(type);
        parcel.writeString(uid);
        parcel.writeString(username);
        parcel.writeString(mobile);
        parcel.writeString(birthday);
        parcel.writeString(nickname);
        parcel.writeString(www_uid);
        parcel.writeString(www_username);
        parcel.writeString(bbs_uid);
        parcel.writeString(bbs_username);
        parcel.writeString(avatar);
        parcel.writeString(age);
        parcel.writeString(gender);
        parcel.writeString(resideprovince);
        parcel.writeString(residecity);
        parcel.writeString(residedist);
        parcel.writeString(lookingfor);
        parcel.writeString(h5_uid);
        parcel.writeString(h5_username);
        parcel.writeString(token);
        parcel.writeInt(messageBoardCount);
        // Written as one byte so the constructor's readByte can turn it back into a boolean.
        parcel.writeByte((byte) (loginstatus ? 1 : 0));
        parcel.writeString(office_name);
        parcel.writeInt(level);
    }

    /**
     * A nested Parcelable access-control record with six string fields, held by UserBean in
     * user_acl. Its only constructor reads from a Parcel and is protected. Code outside this
     * package and its subclasses therefore gets instances through CREATOR.
     */
    public static class UserAclBean implements Parcelable {
        public static final Creator<UserAclBean> CREATOR = new Creator<UserAclBean>() {
            @Override
            public UserAclBean createFromParcel(Parcel in) {
                return new UserAclBean(in);
            }

            @Override
            public UserAclBean[] newArray(int size) {
                return new UserAclBean[size];
            }
        };
        /**
         * All six values are Strings and stay null until read from a Parcel or set.
         */
        private String id, uid, public_post, public_bbs, public_collection, public_game;

        /**
         * Reads id, uid, then the four public_ values, the same order writeToParcel uses. Both
         * methods must change together.
         */
        protected UserAclBean(Parcel in) {
            id = in.readString();
            uid = in.readString();
            public_post = in.readString();
            public_bbs = in.readString();
            public_collection = in.readString();
            public_game = in.readString();
        }

        @Override
        public String toString() {
            return "UserAclBean{" +
                    "id='" + id + '\'' +
                    ", uid='" + uid + '\'' +
                    ", public_post='" + public_post + '\'' +
                    ", public_bbs='" + public_bbs + '\'' +
                    ", public_collection='" + public_collection + '\'' +
                    ", public_game='" + public_game + '\'' +
                    '}';
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getPublic_post() {
            return public_post;
        }

        public void setPublic_post(String public_post) {
            this.public_post = public_post;
        }

        public String getPublic_bbs() {
            return public_bbs;
        }

        public void setPublic_bbs(String public_bbs) {
            this.public_bbs = public_bbs;
        }

        public String getPublic_collection() {
            return public_collection;
        }

        public void setPublic_collection(String public_collection) {
            this.public_collection = public_collection;
        }

        public String getPublic_game() {
            return public_game;
        }

        public void setPublic_game(String public_game) {
            this.public_game = public_game;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // The order must match the Parcel constructor, because values are matched by position.
            parcel.writeString(id);
            parcel.writeString(uid);
            parcel.writeString(public_post);
            parcel.writeString(public_bbs);
            parcel.writeString(public_collection);
            parcel.writeString(public_game);
        }
    }


}
