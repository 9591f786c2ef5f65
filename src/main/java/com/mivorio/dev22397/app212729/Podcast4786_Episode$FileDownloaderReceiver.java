package com.mivorio.dev22397.app212729;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4786_Episode$FileDownloaderReceiver extends BroadcastReceiver {

	final Podcast4786_Episode episode;

	public Podcast4786_Episode$FileDownloaderReceiver(Podcast4786_Episode episode) {
		this.episode = episode;
	}
		
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.mivorio.dev22397.app212729.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String fromMp3url = intent.getStringExtra("com.mivorio.dev22397.app212729.extra.FROM_URI");
			if (fromMp3url != null && fromMp3url.length() > 0 && fromMp3url.equals(episode.getMp3Url())) {
				long progress = intent.getLongExtra("com.mivorio.dev22397.app212729.extra.PROGRESS_BYTES", 0L);
				long totalBytes = intent.getLongExtra("com.mivorio.dev22397.app212729.extra.TOTAL_BYTES", 0L);
				if (totalBytes > 0) {
					episode.setStatusBarText(FormatUtils.formatBytesProgress(context, progress, 
							totalBytes, 
							context.getString(R.string.downloading_x_of_y_bytesize)));
					episode.onTransferBytesProgress(FormatUtils.formatByteSize(progress),FormatUtils.formatByteSize(totalBytes));
				}
				else {
					episode.setStatusBarText(FormatUtils.formatBytesDownloaded(context, progress, 
							context.getString(R.string.downloading_x_bytesize)));
				}
				episode.updateButtons();
			}
		}		
		else if ("com.mivorio.dev22397.app212729.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String fromMp3url = intent.getStringExtra("com.mivorio.dev22397.app212729.extra.FROM_URI");
			if (fromMp3url != null && fromMp3url.length() > 0 && fromMp3url.equals(episode.getMp3Url())) {
				// update cache state and buttons only if this file is the one
				// that was cancelled
				episode.setItemStatus(PlaylistItemStatus.CANCELLED);
				episode.hideTransferSecondsLabels();
				episode.updateButtons();
			}	
		}
		else if ("com.mivorio.dev22397.app212729.FileDownloader.broadcast.ERROR".equals(action)) {
			String fromMp3url = intent.getStringExtra("com.mivorio.dev22397.app212729.extra.FROM_URI");
			if (fromMp3url != null && fromMp3url.length() > 0 && fromMp3url.equals(episode.getMp3Url())) {
				String errMsg = intent.getStringExtra("com.mivorio.dev22397.app212729.extra.ERROR_MESSAGE");
				if (errMsg != null && errMsg.length() > 0)
					episode.setStatusBarText(context.getString(R.string.error_message, errMsg));
				else
					episode.setItemStatus(PlaylistItemStatus.ERROR);
				episode.hideTransferSecondsLabels();
				episode.updateButtons();
			}	
		}		
	}
}
