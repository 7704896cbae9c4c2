package readermodel;

/** A picture tip to show: the picture and the box it was tapped in. */
public class PicTipsInfo {
    public String picPath;
    public float x;
    public float y;
    public float width;

    /**
     * This class shares its name with core.PicTipsInfo, so the import decides which one a file
     * uses.
     */
    public PicTipsInfo(String picPath, float x, float y, float width) {
        this.picPath = picPath;
        this.x = x;
        this.y = y;
        this.width = width;
    }
}
