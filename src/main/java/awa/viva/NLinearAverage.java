package awa.viva;

/**
 * The spectrum average under the name that FsRespCalActivity uses: linearAverage, whose depth of
 * ten frames is fixed, so the count given here is kept only as the caller's request.
 */
public class NLinearAverage extends linearAverage
{
    final int num;

    public NLinearAverage(int num)
    {
        this.num = num;
    }
}
