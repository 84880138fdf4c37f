/*
 * Pairs a FAQ question with its answer, both strings that stay null when the response leaves them
 * out; only accessors.
 */
package com.melvilix.djtj.bean;

/**
 * A FAQ entry (help/gh list).
 */
public class QuestionHelpBean {
    private String question;
    private String answer;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
