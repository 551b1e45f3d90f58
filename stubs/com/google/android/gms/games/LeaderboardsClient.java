/*
 * Stand-in for Play Games (no games service here): one player's leaderboards, each keeping the player's
 * best score, stored on the device in the app's SharedPreferences. Scores are kept for all time and
 * for the one player alone, whatever time span or collection is asked for.
 */
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";

    private final SharedPreferences scores;
    private final String player;

    LeaderboardsClient(Context context, String player) {
        this.scores = context.getSharedPreferences("games_leaderboards", Context.MODE_PRIVATE);
        this.player = player;
    }

    public void submitScore(String leaderboardId, long score) {
        String key = key(leaderboardId);
        // A higher score always wins here; the real service keeps the better one by the
        // leaderboard's order, which can be lower-is-better.
        if (!scores.contains(key) || scores.getLong(key, 0) < score) {
            scores.edit().putLong(key, score).commit();
        }
    }

    /** The player's score, or data holding null when the player has none on that leaderboard. */
    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int span, int leaderboardCollection) {
        String key = key(leaderboardId);
        LeaderboardScore score = scores.contains(key) ? new LeaderboardScore(scores.getLong(key, 0)) : null;
        return Tasks.forResult(new AnnotatedData<>(score));
    }

    /** The leaderboard's screen. */
    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Tasks.forResult(new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId));
    }

    private String key(String leaderboardId) {
        return player + "/" + leaderboardId;
    }
}
