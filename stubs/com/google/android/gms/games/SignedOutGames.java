// Stand-in for Google Play Games Services (sign-in, leaderboards, achievements): the player is never signed in.
package com.google.android.gms.games;

import java.util.ArrayList;

import app.economy.CatalogRecord;
import app.economy.GameEventListener;
import ui.widgets.Component;
import ui.widgets.ImageLabel;

public class SignedOutGames implements GameEventListener {
    @Override
    public ImageLabel createView(Component parent) {
        return new ImageLabel(parent, "android/google_play.png");
    }

    @Override
    public String getName() {
        return "Play Games";
    }

    /** Sign-in is not offered, so the high scores show no sign-in block. */
    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean isBusy() {
        return false;
    }

    @Override
    public void onNotice(String msg) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(int itemId, int progress) {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onToggle(int itemId, boolean enabled) {
    }

    @Override
    public void setItems(ArrayList<CatalogRecord> items) {
    }

    @Override
    public void onCountChanged(int itemId, int count) {
    }

    @Override
    public void onEvent(String event, int param) {
    }
}
