/*
 * Plain data holder for a chat effect's id, texts, background strings and edge value.
 */
package qsbk.app.core.model;

public class ChatEffectInfo {
    public int id;
    public String title;
    public String nick;
    public String text;
    public String[] background;
    public String edge;
}
