/*
 * Holds one standings row as display-ready strings for the league table adapter. Position is the
 * 1-based rank text, gfga is goals for and against joined by a hyphen, highlight chooses the row
 * background, and teamId is handed on when a row is tapped.
 */
package com.ws.gpllive.fragments.table;

public class LeagueTableItemObject {
    private String imgURL;
    private String position;
    private String teamName;
    private String pl;
    private String w;
    private String l;
    /**
     * Goals for and against in one string, for example "12-7".
     */
    private String gfga;
    private String gd;
    private String pts;
    private String d;
    /**
     * When true the adapter draws the highlighted rounded background; the league fragment always
     * passes false.
     */
    private boolean highlight;
    private String teamId;

    /**
     * Parameters follow the column order played, wins, draws, losses, so callers must pass draws
     * before losses even though the fields are assigned in another order.
     */
    public LeagueTableItemObject(String imgURL, String position, String teamName, String pl, String w, String d, String l, String gfga, String gd, String pts, boolean highlight, String teamId) {
        this.imgURL = imgURL;
        this.position = position;
        this.teamName = teamName;
        this.pl = pl;
        this.w = w;
        this.l = l;
        this.gfga = gfga;
        this.gd = gd;
        this.pts = pts;
        this.d = d;
        this.highlight = highlight;
        this.teamId = teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    /**
     * Passed as an extra to the team screen when the row is tapped.
     */
    public String getTeamId() {
        return teamId;
    }


    public boolean isHighlight() {
        return highlight;
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    public void setPts(String pts) {
        this.pts = pts;
    }

    public String getPts() {
        return pts;
    }

    public void setD(String d) {
        this.d = d;
    }

    public String getD() {
        return d;
    }

    public void setGd(String gd) {
        this.gd = gd;
    }

    public String getGd() {
        return gd;
    }

    public void setGfga(String gfga) {
        this.gfga = gfga;
    }

    public String getGfga() {
        return gfga;
    }

    public void setW(String w) {
        this.w = w;
    }

    public String getW() {
        return w;
    }

    public void setPl(String pl) {
        this.pl = pl;
    }

    public String getPl() {
        return pl;
    }

    public void setL(String l) {
        this.l = l;
    }

    public String getL() {
        return l;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getPosition() {
        return position;
    }

    public void setImgURL(String imgURL) {
        this.imgURL = imgURL;
    }

    public String getImgURL() {
        return imgURL;
    }
}
