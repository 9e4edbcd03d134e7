package unnamed;

/**
 * Marquee thread that rotates the canvas title once every half second while running stays true;
 * the canvas clears it when hidden.
 */
final class TitleScroller extends Thread {
    boolean running;
    private final MessageCanvas canvas;
    String text;
    private int visibleChars;

    public TitleScroller(MessageCanvas canvas) {
        this.canvas = canvas;
        this.running = true;
        this.text = canvas.title;
        // The number of visible characters is estimated from the width of 'D'.
        this.visibleChars = (canvas.width - 20) / (canvas.font.charWidth('D'));
        canvas.title = "";
    }

    public final void run() {
        while (this.running) {
            // visibleChars can exceed the text length when the title is only slightly too wide.
            this.canvas.title = this.text.substring(0, Math.min(this.visibleChars, this.text.length()));
            // Rotate the text by one character
            this.text = this.text.substring(1) + this.text.charAt(0);
            this.canvas.repaint(this.canvas.insetX + 10, canvas.insetY + 5, this.canvas.width - 25, this.canvas.lineHeight + 5);
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
            }
        }
    }
}
