package com.ws.gpllive.fragments.table;

public class LeagueTableItemObject {
    private String imgURL;
    private String position;
    private String teamName;
    private String pl;
    private String w;
    private String l;
    private String gfga;
    private String gd;
    private String pts;
    private String d;
    private boolean highlight;
    private String teamId;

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

    public void setTeamId(String  where) {
        this.teamId = where;
    }

    public String getTeamId() {
        return teamId;
    }


    public boolean isHighlight() {
        return highlight;
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    public void setPts(String where) {
        this.pts = where;
    }

    public String getPts() {
        return pts;
    }

    public void setD(String where) {
        this.d = where;
    }

    public String getD() {
        return d;
    }

    public void setGd(String where) {
        this.gd = where;
    }

    public String getGd() {
        return gd;
    }

    public void setGfga(String where) {
        this.gfga = where;
    }

    public String getGfga() {
        return gfga;
    }

    public void setW(String where) {
        this.w = where;
    }

    public String getW() {
        return w;
    }

    public void setPl(String where) {
        this.pl = where;
    }

    public String getPl() {
        return pl;
    }

    public void setL(String where) {
        this.l = where;
    }

    public String getL() {
        return l;
    }

    public void setTeamName(String where) {
        this.teamName = where;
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

    public void setImgURL(String where) {
        this.imgURL = where;
    }

    public String getImgURL() {
        return imgURL;
    }
}
