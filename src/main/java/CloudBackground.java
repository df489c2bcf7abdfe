/*
 * Draws a scrolling sky made of a solid fill and 15 cloud sprites, each using one of six images.
 * The constructor scatters the clouds using the shared random source. Clouds appear only once
 * loadImages has filled the image slots. Each frame, the menu canvas's thread calls scroll to move
 * every cloud left, and paint draws the clouds that have reached the screen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CloudBackground {
    private int skyColor = 0x99CCFF;
    private Image[] cloudImages = new Image[6];
    // Each cloud holds its image index, x and y position.
    private int[][] clouds = new int[15][3];
    private int speed = 2;
    private boolean active = false;
    private int width;
    private int height;
    private Thread thread = null;
    private GameResources resources = null;

    public CloudBackground(int width, int height, GameResources gameResources) {
        this.resources = gameResources;
        this.width = width;
        this.height = height;
        // Clouds are spread over four screen widths so they drift in over time.
        for (int i = 0; i < this.clouds.length; i++) {
            // The stored value is used directly as an index into cloudImages, so nextRandom must
            // return a value below its argument.
            this.clouds[i][0] = this.resources.nextRandom(this.cloudImages.length);
            this.clouds[i][1] = this.resources.nextRandom(4 * this.width);
            this.clouds[i][2] = this.resources.nextRandom(this.height);
        }
    }

    public void loadImages() {
        for (int i = 0; i < this.cloudImages.length; i++) {
            // Builds the names cloud0.png to cloud5.png, one for each slot.
            this.cloudImages[i] = this.resources.loadImage(new StringBuffer().append("/games/play/cloud").append(i).append(".png").toString());
        }
    }

    public void unloadImages() {
        for (int i = 0; i < this.cloudImages.length; i++) {
            this.cloudImages[i] = null;
        }
        if (this.resources.collectGarbage) {
            System.gc();
        }
    }

    public boolean isImagesUnloaded() {
        // Only slot 0 is checked, because loadImages and unloadImages always fill or clear every
        // slot together.
        return this.cloudImages[0] == null;
    }

    public void paint(Graphics graphics) {
        graphics.setColor(this.skyColor);
        graphics.fillRect(0, 0, this.width, this.height);
        for (int i = 0; i < this.clouds.length; i++) {
            // Clouds still to the right of the screen are skipped. The null check lets paint run
            // before loadImages or after unloadImages, in which case only the sky is drawn.
            if (this.clouds[i][1] <= this.width && this.cloudImages[this.clouds[i][0]] != null) {
                graphics.drawImage(this.cloudImages[this.clouds[i][0]], this.clouds[i][1], this.clouds[i][2], Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    public void scroll() {
        for (int i = 0; i < this.clouds.length; i++) {
            int[] cloud = this.clouds[i];
            cloud[1] = cloud[1] - this.speed;
            // With width 176, a cloud that reaches -100 restarts at 704 with a new height. At 2
            // pixels per call, it needs 264 calls before it reaches the right edge again.
            if (this.clouds[i][1] <= -100) {
                this.clouds[i][1] = this.width * 4;
                this.clouds[i][2] = this.resources.nextRandom(this.height);
            }
        }
    }
}
