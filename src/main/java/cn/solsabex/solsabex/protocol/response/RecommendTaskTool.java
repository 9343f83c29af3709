/*
 * Describes one tool of a recommended task: its name, URL, content type code and screen direction
 * text, all read-only. The listed content_type codes are powers of two.
 */
package cn.solsabex.solsabex.protocol.response;

/**
 * A task's material: content_type 1 text, 2 video, 4 audio, 8 game.
 */
public class RecommendTaskTool {
    private String name;
    private String tool_url;
    private int content_type;
    private String screen_direction;

    public String getName() {
        return name;
    }

    public String getTool_url() {
        return tool_url;
    }

    public int getContent_type() {
        return content_type;
    }

    public String getScreen_direction() {
        return screen_direction;
    }
}
