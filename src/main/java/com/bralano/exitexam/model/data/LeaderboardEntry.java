package com.bralano.exitexam.model.data;

import java.util.ArrayList;

/**
 * One leaderboard row (rank, name, score, user id and photo), or the podium row that holds the
 * top three entries.
 */
public class LeaderboardEntry {
    private String rank = "";
    private String name = "";
    private String score = "";
    private String userId = "";
    private String profile = "";
    // set only on the podium row
    private ArrayList<LeaderboardEntry> topEntries;

    public LeaderboardEntry(String rank, String name, String score, String userId, String profile) {
        this.rank = rank;
        this.name = name;
        this.score = score;
        this.userId = userId;
        this.profile = profile;
    }

    public LeaderboardEntry(ArrayList<LeaderboardEntry> topEntries) {
        this.topEntries = topEntries;
    }

    public String getRank() {
        return rank;
    }

    public String getName() {
        return name;
    }

    public String getScore() {
        return score;
    }

    public String getUserId() {
        return userId;
    }

    public String getProfile() {
        return profile;
    }

    public ArrayList<LeaderboardEntry> getTopEntries() {
        return topEntries;
    }

    public boolean isPodium() {
        return topEntries != null;
    }
}
