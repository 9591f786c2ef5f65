package com.mivorio.dev22397.app212729;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Podcast4786_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {

	final Podcast4786_Episode episode;

	public Podcast4786_Episode$AudioCacheServiceReceiver(Podcast4786_Episode episode) {
		this.episode = episode;
	}
		
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.mivorio.dev22397.app212729.AudioCache.broadcast.DOWNLOADED".equals(action) ||
				"com.mivorio.dev22397.app212729.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String mp3Url = intent.getStringExtra("com.mivorio.dev22397.app212729.extra.FROM_URI");
			if (mp3Url != null && mp3Url.length() > 0 && mp3Url.equals(episode.getMp3Url())) {
				episode.hideTransferSecondsLabels();
				episode.updateButtons();
				
				// if we want the file to play as soon as it's downloaded, do it now
				boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev22397.app212729.extra.AUTOPLAY", false);
				if (autoPlay) {
					Intent playIntent = new Intent("com.mivorio.dev22397.app212729.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
					episode.setItemStatus(PlaylistItemStatus.PLAYING);
					String audioId = mp3Url;
					episode.storeItemStatus(audioId, PlaylistItemStatus.PLAYING);
					playIntent.putExtra("com.mivorio.dev22397.app212729.extra.TRACK_INDEX", episode.trackIndex);
					playIntent.putExtra("com.mivorio.dev22397.app212729.extra.PLAYER_TYPE", 2);
					episode.sendPlayIntentAndBindToService(playIntent);
				}
				else {
					episode.setItemStatus(PlaylistItemStatus.DOWNLOADED);
					episode.storeItemStatus(mp3Url, PlaylistItemStatus.DOWNLOADED);
				}
			}
		}
		else if ("com.mivorio.dev22397.app212729.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev22397.app212729.extra.FILENAME");
			if (filename != null && filename.equals("Podcast4786_cache.dat")) {
				// update buttons only if this is the Podcast
				// cache file
				// (otherwise irrelevant for this Podcast)
				episode.updateButtons();
			}
		}
		else if ("com.mivorio.dev22397.app212729.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String mp3url = intent.getStringExtra("com.mivorio.dev22397.app212729.extra.FROM_URI");
			if (mp3url != null && mp3url.length() > 0 && mp3url.equals(episode.getMp3Url())) {
				// update buttons only if this file is currently
				// being downloaded
				episode.updateButtons();
			}
		}
		else if ("com.mivorio.dev22397.app212729.AudioCache.broadcast.CANCELLED".equals(action)) {
			String mp3url = intent.getStringExtra("com.mivorio.dev22397.app212729.extra.FROM_URI");
			if (mp3url != null && mp3url.length() > 0 && mp3url.equals(episode.getMp3Url())) {
				// update cache state and buttons only if this file is the one
				// that got cancelled
				episode.setItemStatus(PlaylistItemStatus.CANCELLED);
				episode.updateButtons();
			}
		}
		else if ("com.mivorio.dev22397.app212729.AudioCache.broadcast.DELETED".equals(action)) {
			String mp3url = intent.getStringExtra("com.mivorio.dev22397.app212729.extra.FROM_URI");
			if (mp3url != null && mp3url.length() > 0 && mp3url.equals(episode.getMp3Url())) {
				// update status only if this file is the one
				// that got deleted
				episode.setStatusBarText(context.getString(R.string.status_deleted));
				if (episode.handler != null)
					episode.handler.postDelayed(new ResetStatusTask(this), 4500L); // 4.5s
				Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			}	
		}
		else if ("com.mivorio.dev22397.app212729.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev22397.app212729.extra.FILE");
			if (filename != null && filename.length() > 0 && filename.equals(episode.getMp3Url())) {
				String statusStr = intent.getStringExtra("com.mivorio.dev22397.app212729.extra.STATUS");
				if (statusStr != null) {
					PlaylistItemStatus newStatus = PlaylistItemStatus.valueOf(statusStr);
					episode.setItemStatus(newStatus);
					episode.updateButtons();
				}
			}	
		}
		else if ("com.mivorio.dev22397.app212729.AudioCache.broadcast.ERROR".equals(action)) {
			String mp3url = intent.getStringExtra("com.mivorio.dev22397.app212729.extra.FROM_URI");
			if (mp3url != null && mp3url.length() > 0 && mp3url.equals(episode.getMp3Url())) {
				String errMsg = intent.getStringExtra("com.mivorio.dev22397.app212729.extra.ERROR_MESSAGE");
				if (errMsg != null && errMsg.length() > 0)
					episode.setStatusBarText(context.getString(R.string.error_message, errMsg));
				else
					episode.setItemStatus(PlaylistItemStatus.ERROR);
				episode.updateButtons();
			}	
		}
	}
}
