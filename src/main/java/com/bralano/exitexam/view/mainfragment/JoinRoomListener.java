package com.bralano.exitexam.view.mainfragment;

import app.constants.ApiConstants;
import app.util.MessageToaster;

import com.bralano.exitexam.R;
import com.bralano.exitexam.model.data.Room;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;

import ya.i_2;

/**
 * Handles the lookup of a typed room code and routes it to the group or one-to-one join check by
 * mode.
 */
class JoinRoomListener implements i_2 {
    final HomeFragment fragment;
    final String mode;
    final DatabaseReference roomRef;
    final String gameCode;
    final BottomSheetDialog joinBattleSheet;

    JoinRoomListener(HomeFragment fragment, String mode, DatabaseReference roomRef, String gameCode, BottomSheetDialog joinBattleSheet) {
        this.fragment = fragment;
        this.mode = mode;
        this.roomRef = roomRef;
        this.gameCode = gameCode;
        this.joinBattleSheet = joinBattleSheet;
    }

    @Override
    public void a(ya.b_2 m) {
        MessageToaster.showInfo(fragment.u(), fragment.e0(R.string.something_went_wrong));
    }


    @Override
    public void b(DataSnapshot room) {
        // The sheet is cancelled once the room exists, whether or not the join check then passes.
        // A missing room keeps the sheet open and shows an error.
        if (room.c()) {
            Room room1 = room.i(Room.class);
            if (mode.equalsIgnoreCase(ApiConstants.MODE_GROUP))
                fragment.joinGroupRoom(room1, roomRef, gameCode);
            else
                fragment.joinOneToOneRoom(room1, roomRef, gameCode);
            joinBattleSheet.cancel();
        } else
            MessageToaster.showError(fragment.u(), fragment.e0(R.string.gameroom_code_alert));
    }
}
