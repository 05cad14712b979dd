/*
 * Handles the one-time read of a typed room code's path. An existing room goes to the fragment's
 * group or one-to-one join check, chosen by mode ignoring case, and the join sheet is closed. An
 * unknown code shows an error toast and keeps the sheet open.
 */
package com.bralano.exitexam.view.mainfragment;

import app.constants.ApiConstants;
import app.util.MessageToaster;

import com.bralano.exitexam.R;
import com.bralano.exitexam.model.data.Room;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

class JoinRoomListener implements ValueEventListener {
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
    public void onCancelled(DatabaseError error) {
        MessageToaster.showInfo(fragment.getActivity(), fragment.getString(R.string.something_went_wrong));
    }


    @Override
    public void onDataChange(DataSnapshot snapshot) {
        if (snapshot.exists()) {
            Room room = snapshot.getValue(Room.class);
            if (mode.equalsIgnoreCase(ApiConstants.MODE_GROUP))
                fragment.joinGroupRoom(room, roomRef, gameCode);
            else
                fragment.joinOneToOneRoom(room, roomRef, gameCode);
            // The sheet closes right after the handoff, before the join method's own active,
            // started and player-count checks finish. So it closes even when the room then proves
            // full or inactive.
            joinBattleSheet.cancel();
        } else
            MessageToaster.showError(fragment.getActivity(), fragment.getString(R.string.gameroom_code_alert));
    }
}
