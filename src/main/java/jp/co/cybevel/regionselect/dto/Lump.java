package jp.co.cybevel.regionselect.dto;

import jp.co.cybevel.regionselect.view.RegionSelectView;

/**
 * 塊（線の交点）Dto
 *
 */
public class Lump implements Cloneable {

    /** X座標 */
    private int x;

    /** Y座標 */
    private int y;

    /** 点灯状態 */
    private boolean lump;

    /** 塗りつぶしで接したかのチェック */
    private boolean check;

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public boolean isLump() {
        return lump;
    }

    public void setLump(boolean lump) {
        this.lump = lump;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    /**
     * True when pixel (x, y) of the hit-test bitmap touches this lump's circle: the nearest point
     * of the pixel's square lies within PROC_LUMP_RADIUS of the centre.
     */
    public boolean isCollision(int x, int y) {
        int dx = x < this.x ? this.x - x - 1 : x - this.x;
        int dy = y < this.y ? this.y - y - 1 : y - this.y;
        return dx * dx + dy * dy < RegionSelectView.PROC_LUMP_RADIUS
                * RegionSelectView.PROC_LUMP_RADIUS;
    }

    @Override
    public Lump clone() {
        try {
            return (Lump) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
