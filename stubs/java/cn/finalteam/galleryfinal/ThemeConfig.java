// Stand-in for GalleryFinal's ThemeConfig (not served): the default theme, here only the tint laid
// over selected photos in the grid.
package cn.finalteam.galleryfinal;

public class ThemeConfig {

    public static final ThemeConfig DEFAULT = new ThemeConfig(0x66000000);

    private final int checkSelectedColor;

    private ThemeConfig(int checkSelectedColor) {
        this.checkSelectedColor = checkSelectedColor;
    }

    public int getCheckSelectedColor() {
        return checkSelectedColor;
    }
}
