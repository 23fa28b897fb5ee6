package apva.talking.dancing.krishna;

public class WorldGlobleHelper {
    /**
     * Asset path of the font HomeActivity loads into HomeActivity.font_type.
     */
    public static String roboto_font_path = "fonts/Roboto-Regular.ttf";
}
