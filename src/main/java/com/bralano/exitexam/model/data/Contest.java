package com.bralano.exitexam.model.data;

/**
 * A contest as the contest list shows it, or one prize line of a contest (top winner place and
 * its points).
 */
public class Contest {
    private String id = "";
    private String name = "";
    private String startDate = "";
    private String endDate = "";
    private String description = "";
    private String image = "";
    private String entry = "0";
    private String dateCreated = "";
    // for a contest: its prize list as JSON text; for a prize line: the prize in coins
    private String points = "";
    private String topUsers = "";
    private String participants = "";
    private String topWinner = "";
    private boolean header;

    public Contest() {
    }

    public Contest(String id, String name, String startDate, String endDate, String description, String image,
                   String entry, String dateCreated, String points, String topUsers, String participants,
                   String topWinner) {
        this.id = id;
        this.name = name;
        this.startDate = startDate;
        this.endDate = endDate;
        this.description = description;
        this.image = image;
        this.entry = entry;
        this.dateCreated = dateCreated;
        this.points = points;
        this.topUsers = topUsers;
        this.participants = participants;
        this.topWinner = topWinner;
    }

    /** A prize line: the winner's place and the points it pays. */
    public Contest(String topWinner, String points) {
        this.topWinner = topWinner;
        this.points = points;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getEntry() {
        return entry;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public String getPoints() {
        return points;
    }

    public String getTopUsers() {
        return topUsers;
    }

    public String getParticipants() {
        return participants;
    }

    public String getTopWinner() {
        return topWinner;
    }

    public boolean isHeader() {
        return header;
    }
}
