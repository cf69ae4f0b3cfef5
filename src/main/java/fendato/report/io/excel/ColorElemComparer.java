package fendato.report.io.excel;

import fendato.report.Comparer;

/**
 * Comparer for color elements, ordered by their color value.
 */

public class ColorElemComparer implements Comparer {

    /**
     * Compare two ColorElems by color value.
     * 
     * @param obj1
     *            ColorElem
     * @param obj2
     *            ColorElem
     */

    public int compare(Object obj1, Object obj2) {
        int rtnval = 0;

        if (obj1 instanceof ColorElem && obj2 instanceof ColorElem) {
            ColorElem colorelem1 = (ColorElem) obj1;
            ColorElem colorelem2 = (ColorElem) obj2;
            // The values are widened to long before comparing. All values built from a Color are
            // non-negative, so the order follows the packed 0x00BBGGRR value.
            long color1 = colorelem1.getColorValue();
            long color2 = colorelem2.getColorValue();

            if (color1 < color2)
                rtnval = -1;
            else if (color1 > color2)
                rtnval = 1;
            else
                rtnval = 0;

        } else
            throw new ClassCastException("ColorElem type mismatched");

        return rtnval;
    }

}
