package cn.solsabex.solsabex.protocol.response;

/**
 * A feedback message: feedback_type 1 from the user, 2 from the app.
 */
public class FeedbackList {
    private int feedback_type;
    private String content;

    public int getFeedback_type() {
        return feedback_type;
    }

    public void setFeedback_type(int feedback_type) {
        this.feedback_type = feedback_type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
