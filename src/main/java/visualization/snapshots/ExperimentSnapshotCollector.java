package visualization.snapshots;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.WritableImage;

import model.experiment.ExperimentSimplePiston;

import multimedia.Compression;

import settings.Settings;

import visualization.gui.components.MainStageController;
import visualization.gui.rendering.ExperimentRenderer;
import visualization.main.GlobalClock;

/**Class ExperimentSnapshotCollector is used for collection of experiment snapshots and generation of images for display. */

public class ExperimentSnapshotCollector {
	
	//Collect experiment snapshots and fine recording images (collect all) inside this ArrayList. 
	private final ArrayList<ExperimentSnapshot> snapshots = new ArrayList<>();
	/**
	 * Fine snapshots since the last averaged recording; averaged and cleared every
	 * recordingsIntervalSteps.
	 */
	private final ArrayList<ExperimentSnapshot> snapshotsTemporary = new ArrayList<>();
	private final ArrayList<ExperimentSnapshot> snapshotsEndOfStageFine = new ArrayList<>();
	private final ArrayList<ExperimentSnapshot> snapshotsEndOfStageAveraged = new ArrayList<>();
	private final ArrayList<ExperimentSnapshot> snapshotsTemporaryBuffered = new ArrayList<>(); //small cache for snapshots needed to compare them.
	private final ArrayList<String> stageNames = new ArrayList<>();
	private final ArrayList<byte[]> frames = new ArrayList<>();
	
	private final int width;
	private final int height;
	
	//Global clock time of last snapshot recording and of last frame rendering. Used to calculate when the next one is due.
	private double lastRecordingTime = 0;
	private double lastFrameTime = 0;
	
	private final ExperimentRenderer renderer;
	
	public ExperimentSnapshotCollector(ExperimentSimplePiston e, int width, int height, MainStageController overlordIn) {
		renderer = new ExperimentRenderer(e, width, height, overlordIn);
		this.width = width;
		this.height = height;
		}
	
	public void collectSnapshot(ExperimentSimplePiston e){
		
		//add new ExperimentSnapshot object to snapshot temporary array
		snapshotsTemporary.add(new ExperimentSnapshot(e));
		//add snapshot to buffer
		snapshotsTemporaryBuffered.add(snapshotsTemporary.get(snapshotsTemporary.size()-1));
		
		//every recordingsIntervalSteps add averaged experiment snapshot to the snapshots array.
		if(GlobalClock.t - lastRecordingTime >= Settings.recordingsIntervalSteps) {
			// Shares its maps with the first element of snapshotsTemporary, so that object,
			// possibly still referenced by the buffer or the end-of-stage lists, now holds
			// averaged values.
			snapshots.add(new ExperimentSnapshot(snapshotsTemporary));
			snapshotsTemporary.clear();
			lastRecordingTime = GlobalClock.t;
			}
		
		//if difference in current and last stage is detected, write corresponding snapshot in snapshotsEndOfStageFine.
		if (snapshotsTemporaryBuffered.size()==2) {
			// The buffer holds the previous and current snapshot; a stage change means the
			// previous one was the last of its stage.
			if (!snapshotsTemporaryBuffered.get(0).getCurrentStage().equals(snapshotsTemporaryBuffered.get(1).getCurrentStage())) {
				stageNames.add(snapshotsTemporaryBuffered.get(0).getCurrentStage());
				snapshotsEndOfStageFine.add(snapshotsTemporaryBuffered.get(0));
				
				// Before the first averaged recording, the fine snapshot stands in for the
				// averaged one.
				if(snapshots.size()>=1){
					snapshotsEndOfStageAveraged.add(snapshots.get(snapshots.size()-1));
				}else {
					snapshotsEndOfStageAveraged.add(snapshotsTemporaryBuffered.get(0));
				}
				
				}
			//add last stage to stages
			if (GlobalClock.t == Settings.numberOfTimeSteps-1) {
				// The final stage is closed only when t equals numberOfTimeSteps-1 exactly, and it
				// gets no averaged entry.
				stageNames.add(snapshotsTemporaryBuffered.get(1).getCurrentStage());
				snapshotsEndOfStageFine.add(snapshotsTemporaryBuffered.get(1));
				}
			//clear first element in snapshotsBuffered.
			snapshotsTemporaryBuffered.remove(0);
			}
		
		//snapshot gets rendered into result frame array every frameIntervalSteps.		
		if(GlobalClock.t - lastFrameTime >= Settings.frameIntervalSteps) {
			//draw experimentSnapshot 
			BufferedImage tmp = renderer.drawExperimentState(e.getDisplayStatistics(), snapshots.get(snapshots.size()-1).getCurrentStage());	
			//compress image data.
			try{
				frames.add(Compression.compressImage(tmp));
			} catch (Exception exc){
				//if compression fails, print stack trace to console.
				exc.printStackTrace();
			}
			// If compression throws, no frame is stored, yet lastFrameTime still advances and the
			// next frame waits a full interval.
			lastFrameTime = GlobalClock.t;
		}
		 
	}
	
	public int lenRecording() {
		return snapshots.size();
	}
	
	public int lenImages() {
		return frames.size();
	}
	
	public int lenEndOfStageRecording() {
		return snapshotsEndOfStageFine.size();
	}
	
	public WritableImage getImage(int position){
		try{
			// Out-of-range positions, and decoding failures below, yield a blank image sized from
			// Settings rather than from width and height.
			if (position < frames.size()) {
				byte[] tmp = frames.get(position);
				BufferedImage output = Compression.decompressImage(tmp);
				//create new instance of WritableImage to return done frame.
				WritableImage wi = new WritableImage(output.getWidth(), output.getHeight());
				SwingFXUtils.toFXImage(output, wi);
				return wi;
			}else {
				return new WritableImage(Settings.visualizationWidth,Settings.visualizationHeight);
			}
		}catch (Exception e){
			//in case of exception during decompression process or creation of new instance of WritableImage, print stack trace and return empty instance of WriteableImage.
			e.printStackTrace();
			return new WritableImage(Settings.visualizationWidth,Settings.visualizationHeight);
		}
	}
	
	/**get snapshot by position. Before this function is called, one should always be sure that ArrayList snapshots contains argument position*/
	public ExperimentSnapshot getSnapshot(int position) {
		return snapshots.get(position);
	}
	
	public ExperimentSnapshot getSnapshotEndOfStage(int position) {
		return snapshotsEndOfStageFine.get(position);
	}
	
	public ExperimentSnapshot getSnapshotEndOfStageAveraged(int position) {
		return snapshotsEndOfStageAveraged.get(position);
	}
	
	public String getStageName(int position) {
		return stageNames.get(position);
	}

}
