/*
 * A mutable data holder for one record: an id, a total step count, a winner value, a position
 * string, a target position, an encoded string and an mid value, each with a getter and setter.
 */
package com.taldador.relaxarea;

public class itemData {
    private int rid;
    private int total_step;
    private int winner;
    private String pos;
    private int to_pos;
    private String encodePrint;
    private int mid;

    public itemData() {

    }
    /**
     * Parameter order puts total_step before winner, and id is stored in the rid field.
     */
    public itemData(int id,int total_step,int winner, String pos, int to_pos, String encodePrint, int mid) {

        this.rid = id;
        this.winner = winner;
        this.total_step = total_step;
        this.pos = pos;
        this.to_pos = to_pos;
        this.encodePrint = encodePrint;
        this.mid = mid;
    }


    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public int getWinner() {
        return winner;
    }

    public void setWinner(int winner) {
        this.winner = winner;
    }

    /**
     * Reads the total_step field.
     */
    public int getTotalStep() {
        return total_step;
    }

    public void setTotalStep(int total_step) {
        this.total_step = total_step;
    }

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public int getToPos() {
        return to_pos;
    }

    public void setToPos(int to_pos) {
        this.to_pos = to_pos;
    }

    public String getEncodePrint() {
        return encodePrint;
    }

    public void setEncodePrint(String encodePrint) {
        this.encodePrint = encodePrint;
    }

    /**
     * Returns the mid field; the constructor's last argument sets it.
     */
    public int getMID() {
        return mid;
    }

    public void setMID(int mid) {
        this.mid = mid;
    }
}
