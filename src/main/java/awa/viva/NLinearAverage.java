package awa.viva;

/**
 * The spectrum average under the name that FsRespCalActivity uses: linearAverage, whose depth of
 * ten frames is fixed, so the count the caller gives is not used.
 */
public class NLinearAverage extends linearAverage
{
    public NLinearAverage(int num)
    {
    }
}
