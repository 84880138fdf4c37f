package quanorex.s.hsdff.update;

/**
 * 应用更新监听
 */
public interface AppUpdateListener
{
    //获取更新信息
    void onUpdateInfo(AppUpdateInfo info);
}
