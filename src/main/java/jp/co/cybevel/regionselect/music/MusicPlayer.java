/*
 * Keeps one looping MediaPlayer in static fields shared by the whole app. play creates it on first
 * use for the chosen track, stop rewinds it so it can start again, and release frees it so the
 * next play builds a new one. Playback only starts when playFlg is set.
 */
package jp.co.cybevel.regionselect.music;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

import jp.co.cybevel.regionselect.R;

/**
 * BGMを再生するクラス<br>
 * ・BGMはメインとゲーム画面の2つ
 */
public class MusicPlayer {

    public static MediaPlayer mp;
    public static boolean checkFlg = false;
    public static boolean playFlg = false;
    public static int playMusicNo;

    public static final int MUSIC_MAIN = 0;
    public static final int MUSIC_GAME = 1;

    /**
     * 音楽開始
     * 
     * @param cont
     * @param musicNo
     */
    public static void play(Context cont, int musicNo) {

        // 音源を用意
        int musicId = 0;
        playMusicNo = musicNo;
        // Only MUSIC_MAIN and MUSIC_GAME select a raw resource; any other number leaves musicId at
        // 0.
        switch (musicNo) {
            case MusicPlayer.MUSIC_MAIN: // ローカルファイルのため、リソースを指定
                musicId = R.raw.main;
                break;
            case MusicPlayer.MUSIC_GAME: // ローカルファイルのため、リソースを指定
                musicId = R.raw.game;
                break;
        }

        // 取得した音源を確認
        if (mp == null) {
            mp = MediaPlayer.create(cont, musicId);
            mp.setLooping(true);
        }

        if (playFlg) {
            mp.start();
        }
    }

    /**
     * 現在流れている音楽を停止
     */

    public static void stop() {
        try {
            if (mp != null) {
                mp.stop();
                // After stop, the MediaPlayer must be prepared again before start can be called;
                // seekTo(0) then rewinds to the beginning.
                mp.prepare();
                mp.seekTo(0);
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 音楽終了
     */
    public static void release() {
        if (mp != null) {
            mp.release();
        }
        // Clearing the reference makes the next play create a fresh player.
        mp = null;
    }

    /**
     * 再生中フラグ
     * @return bool
     */
    public static boolean isPlaying() {
        // Requires a player that play has created and that has not been released since.
        return mp.isPlaying();
    }
}
