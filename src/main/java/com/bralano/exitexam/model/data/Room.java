package com.bralano.exitexam.model.data;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A battle room node, or one player entry under its players node, as read from the Realtime
 * Database. The property names are the room-tree keys of ApiConstants (isRoomActive, isStarted,
 * isJoined, isLeave, authId, uid, name, image, user_id); flags hold "true" or "false".
 */
public class Room {
    private String isRoomActive = "false";
    private String isStarted = "false";
    private String isJoined = "false";
    private String isLeave = "false";
    // the host's auth id (room node)
    private String authId = "";
    // the player's auth id (player entry)
    private String uid = "";
    private String name = "";
    private String image = "";
    // the player's app user id (player entry)
    private String userID = "";

    public Room() {
    }

    public String getIsRoomActive() {
        return isRoomActive;
    }

    public void setIsRoomActive(String isRoomActive) {
        this.isRoomActive = isRoomActive;
    }

    public String getIsStarted() {
        return isStarted;
    }

    public void setIsStarted(String isStarted) {
        this.isStarted = isStarted;
    }

    public String getIsJoined() {
        return isJoined;
    }

    public void setIsJoined(String isJoined) {
        this.isJoined = isJoined;
    }

    public String getIsLeave() {
        return isLeave;
    }

    public void setIsLeave(String isLeave) {
        this.isLeave = isLeave;
    }

    public String getAuthId() {
        return authId;
    }

    public void setAuthId(String authId) {
        this.authId = authId;
    }

    public String getUID() {
        return uid;
    }

    public void setUID(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    @JsonProperty("user_id")
    public String getUserID() {
        return userID;
    }

    @JsonProperty("user_id")
    public void setUserID(String userID) {
        this.userID = userID;
    }
}
