package epic.mychart.android.library.messages;

/**
 * A link found in a message body: where its display text starts and ends in the rewritten body,
 * the URL it opens, and whether it is an Epic (epichttp) link handled in the app.
 */
public class MessageLink {

    private final int start;
    private final int end;
    private final String url;
    private final boolean epicLink;

    public MessageLink(int start, int end, String url, boolean epicLink) {
        this.start = start;
        this.end = end;
        this.url = url;
        this.epicLink = epicLink;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public String getUrl() {
        return url;
    }

    public boolean isEpicLink() {
        return epicLink;
    }
}
