/*
 * Plays one voice comment at a time and keeps a play animation on the image view bound to it. play
 * stops any current audio, then either toggles off when the same comment is tapped again or
 * records the new comment and view and asks the subclass to load its file. When the file is ready,
 * a thread is started on the main looper after 100 ms to play it through SpeexManager, and its
 * callbacks start or clear the animation and state. The shared fields playingComment, playingView
 * and playing link these steps; load results are checked against playingComment, so results for a
 * comment that is no longer current are dropped.
 */
package com.cybezo.file.comments.media;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.ImageView;

import com.cybezo.base.framework.mvp.Presenter;
import com.cybezo.file.R;
import com.cybezo.file.fileload.VoiceFileLoadManager;
import com.cybezo.model.Comment;
import com.cybezo.net.NetworkException;
import com.gauss.SpeexManager;

public abstract class VoicePlayPresenter extends Presenter {
    /**
     * Set true when a play thread starts, and false on completion, failure, a new play call or a
     * failed load of the current comment.
     */
    boolean playing = false;
    ImageView playingView;
    VoicePlayTask playTask;
    Comment playingComment;

    public void play(@NonNull Comment comment, ImageView bgImageView){
        // Kept so the toggle check compares against the comment that was current before this call.
        Comment curPlayingComment = playingComment;

        // Stops audio and resets both the previous view and the tapped view to the static icon
        // before deciding what to do.
        SpeexManager.getInstance().stop();
        stopPlayAnimation(this.playingView);
        stopPlayAnimation(bgImageView);
        playing = false;

        // Tapping comment A while A is current leaves nothing playing; tapping B while A is
        // current switches to B and loads its file.
        if ( ! comment.equals(curPlayingComment) ){
            playingComment = comment;
            playingView = bgImageView;
            loadVoiceFile(comment, new VoiceLogic(comment));
        }else {
            playingComment = null ;
            playingView = null ;
        }
    }

    public void refreshPlayingView(@NonNull Comment bindingComment, @NonNull ImageView bgImageView) {
        if ( playing ){
            // Handles list views being rebound: if the animated view now shows another comment,
            // its animation stops and it is dropped; if another view now shows the playing
            // comment, the animation moves there.
            if ( bgImageView == this.playingView && ! bindingComment.equals(playingComment) ){
                stopPlayAnimation(this.playingView);
                this.playingView = null ;
            }else if ( bgImageView != this.playingView && bindingComment.equals(playingComment) ) {
                stopPlayAnimation(this.playingView);
                this.playingView = bgImageView ;
                startPlayAnimation(playingView);
            }
        }
    }

    final void startPlayAnimation(ImageView bgImageView){
        if ( bgImageView != null ){
            bgImageView.setImageResource(R.drawable.bg_comment_voiceplay);
            // The cast requires bg_comment_voiceplay to be an animation drawable; any other
            // drawable throws ClassCastException.
            AnimationDrawable animationDrawable = (AnimationDrawable) bgImageView.getDrawable();
            animationDrawable.start();
        }
    }

    final void stopPlayAnimation(ImageView bgImageView){
        if ( bgImageView != null ){
            Drawable dra = bgImageView.getDrawable();
            if ( dra instanceof AnimationDrawable ){
                ((AnimationDrawable)dra).stop();
            }
            // Always resets to the static signal icon, even if no animation was running.
            bgImageView.setImageResource(R.drawable.vector_voice_signal_3);
        }
    }

    /**
     * Only stops the audio; playingComment, playingView and the animation are not changed here.
     */
    public void stopPlaying(){
        SpeexManager.getInstance().stop();
    }

    /**
     * Implementations must report back through the listener, with either onVoiceFileLoaded or
     * onVoiceFileLoadFailed.
     */
    protected abstract void loadVoiceFile(@NonNull Comment comment, @NonNull VoiceFileLoadManager.OnVoiceFileLoadListener listener);

    private class VoiceLogic implements VoiceFileLoadManager.OnVoiceFileLoadListener{
        private Comment comment;
        public VoiceLogic(Comment comment){
            this.comment = comment;
        }
        @Override
        public void onVoiceFileLoadFailed(NetworkException e) {
            // A failure for a comment that is no longer current is ignored.
            if ( comment.equals(playingComment) ){
                playing = false ;
                stopPlayAnimation(playingView);
                playingView = null ;
                playingComment = null ;
            }
        }

        @Override
        public void onVoiceFileLoaded(Comment comment, String path, boolean fromCache) {
            startPlayTask(comment, path);
        }
    }

    private void startPlayTask(Comment comment, final String path){
        // Only the current comment is played; any earlier play thread that is still alive is
        // interrupted first.
        if ( comment.equals(playingComment)){
            if ( playTask != null && playTask.isAlive() ) {
                playTask.interrupt();
                playTask = null ;
            }

            // Gives the calling thread a looper if it has none.
            if ( Looper.myLooper() == null ){
                Looper.prepare();
            }

            // Start the playback thread shortly after, from the main looper
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    playTask = new VoicePlayTask(path);
                    playTask.start();
                }
            }, 100);
        }
    }


    private class VoicePlayTask extends Thread{

        private String path;
        public VoicePlayTask(String path){
            this.path = path;
        }

        @Override
        public void run() {
            // With an empty or null path nothing is played and no callback runs, so playing stays
            // true.
            playing = true ;
            if ( ! TextUtils.isEmpty(path)){
                // onStart animates whatever view is current when playback starts, which may have
                // been moved by refreshPlayingView; completion and failure both reset the view and
                // clear the state.
                SpeexManager.getInstance().play(path, new SpeexManager.OnCompletedListener() {
                    @Override
                    public void onCompleted() {
                        playing = false ;
                        stopPlayAnimation(playingView);
                        playingView = null ;
                        playingComment = null ;
                    }

                    @Override
                    public void onStart() {
                        startPlayAnimation(playingView);
                    }

                    @Override
                    public void onFailed(String err) {
                        playing = false ;
                        stopPlayAnimation(playingView);
                        playingView = null ;
                        playingComment = null ;
                    }
                });
            }
        }
    }

}
