/*
 * Maps each Tempo day color to its display string, background color resource and JSON token, and
 * resolves server values to a constant.
 */
package com.wellerel.illicotempo;

public enum TempoColor
//====================
{
    // Color is represented by a string resource, an associated background color resource and its JSON value
    BLUE(R.string.blue, R.color.tempo_blue_day_bg, "BLEU"),
    WHITE(R.string.white, R.color.tempo_white_day_bg, "BLANC"),
    RED(R.string.red, R.color.tempo_red_day_bg, "ROUGE"),
    UNDECIDED(R.string.undecided, R.color.tempo_undecided_day_bg, "NON_DEFINI");

    private int mStringId;
    private int mColorId;
    private String mJsonValue;

    TempoColor(int stringId, int colorId, String jsonValue) {
        this.mStringId = stringId;
        this.mColorId = colorId;
        this.mJsonValue = jsonValue;
    }

    public static TempoColor getTempoColorFromJsonValue(String jsonValue)
    //-------------------------------------------------------------------
    {
        // Strips the "TEMPO_" prefix, so "TEMPO_ROUGE" becomes "ROUGE" and matches RED.
        jsonValue = jsonValue.replace("TEMPO_","");

        for ( TempoColor tc : TempoColor.values())
            if ( tc.mJsonValue.compareTo(jsonValue) == 0)
                return tc;

        // Any token that matches no constant is treated as UNDECIDED.
        return UNDECIDED;
    }

    public int getStringId()
    {
        return mStringId;
    }

    public int getColorId()
    {
        return mColorId;
    }

    public String getJsonValue()
    {
        return mJsonValue;
    }
}
