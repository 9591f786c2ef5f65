package com.mivorio.dev22397.app212729;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4786_Episode$AudioServiceReceiver extends BroadcastReceiver {

	final Podcast4786_Episode episode;

	public Podcast4786_Episode$AudioServiceReceiver(Podcast4786_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev22397.app212729.broadcast.STATE_CHANGED".equals(action)) {
			String playStateStr = intent.getStringExtra("com.mivorio.dev22397.app212729.extra.STATE");
			int playerType = intent.getIntExtra("com.mivorio.dev22397.app212729.extra.PLAYER_TYPE", 0);
			AudioItem audioItem = intent.getParcelableExtra("com.mivorio.dev22397.app212729.extra.CURRENT_ITEM");
			if (playerType != 2 || episode.audioPlayer == null || 
					audioItem == null ||
					episode.audioPlayer.getTrackIndex() != episode.trackIndex ||
					!audioItem.isSameItem(episode.audioPlayer.getCurrentItem())) {
				episode.unbindService();
				episode.updateTogglePlayPauseBtn();
				episode.refreshPlaybackViews();
			}
			else {
				episode.updatePlayState(PlayState.valueOf(playStateStr));
				if (PlayState.valueOf(playStateStr) == PlayState.Playing)
					episode.startUpdateTimeProgressBarThread();
			}
		}
		else if ("com.mivorio.dev22397.app212729.broadcast.POSITION_CHANGED".equals(action)) {
			String audioId = intent.getStringExtra("com.mivorio.dev22397.app212729.extra.FILE");
			if (episode.isCurrentFile(audioId)) {
				int position = intent.getIntExtra("com.mivorio.dev22397.app212729.extra.SEEK_POSITION", 0);
				if (episode.getPlayPauseButton() != null) {
					episode.progressBar.setProgress(position);
					episode.setPositionText(FormatUtils.formatPosition(position));
				}
				if (episode.positionListener != null)
					episode.positionListener.onPositionChanged(audioId, position);
			}
		}
		else if ("com.mivorio.dev22397.app212729.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// nothing to update here
		}
		else if ("com.mivorio.dev22397.app212729.broadcast.TRACK_CHANGED".equals(action)) {
			int newTrack = intent.getIntExtra("com.mivorio.dev22397.app212729.extra.TRACK_INDEX", -1);
			if (newTrack != episode.trackIndex) {
				episode.switchToTrack(newTrack);
			}
		}
		else if ("com.mivorio.dev22397.app212729.broadcast.ERROR".equals(action)) {
			if (episode.playlistItem != null)
				episode.setItemStatus(PlaylistItemStatus.ERROR);
		}
	}

}
