/*
 * Plays one bundled MIDI track at a time. play, while holding the object's lock, releases the
 * current player, builds and realizes one from /s/<name>.mid, sets ready and notifies. The worker
 * thread started in the constructor waits on the same monitor; it then clears ready, sets the loop
 * count, prefetches and starts the player. Every failure is swallowed, so a missing track just
 * plays nothing.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

// MIDI music player backed by a dedicated thread.
public final class MusicPlayer extends Thread implements PlayerListener{
	public Thread worker;
	public Player player ;
	public boolean ready =false;
	private int loopCount;
	public static final String[] trackNames = {"menu", "map", "story", "battle", "title","happyend","clear", "badend","t_title"};

	public MusicPlayer(){
		new StringBuffer();
		worker = new Thread(this);
		worker.start();
	}

	public final void run(){
		while(true){
			synchronized(this) {
				try {
					// ready is rechecked after each wake-up, so a notify that comes before the
					// wait is not lost, and a spurious wake-up starts nothing.
					while (!ready)
					{
						wait();
					}
				}catch (Exception ex) {	}
			}

			try {
				
				synchronized(this) {
					ready =false;
					if(player != null) {
						
						player.setLoopCount(loopCount);
						player.prefetch();
						player.start();
					}
				}
			}catch (Exception ex) { }

		}
	}

	public final void playerUpdate(Player player, String event, Object data){	}

	private void loadTrack(int index){
		InputStream stream=null;
		try{
			// Index 3, for example, gives /s/battle.mid.
			stream=getClass().getResourceAsStream(new StringBuffer("/s/").append(trackNames[index]).append(".mid").toString());
			player = Manager.createPlayer(stream, "audio/midi"); 
			player.realize();
		}catch (Exception ex){	}
		try{
			if(stream!=null) stream.close();
		}catch (Exception ex){	}
	}

	public final synchronized void play(int index,boolean loop){
		// A loop count of -1 makes the player repeat indefinitely; 1 plays the track once.
		loopCount = loop ?-1:1;

		try{
			release();
			loadTrack(index);

			ready = true;

			notify();
		} catch (Exception ex)		{

		}
	}

	public final void release(){

		try{
			if(player !=null){
				player.stop();
				player.deallocate();
			}
		}catch (Exception ex){	}

		try{
			if(player == null)	{
				return;
			}


			player.close();
			player =null;
		}catch (Exception ex)	{

		}

	}
}
