/*
 * A single shared detector checks camera preview frames with a native face detector and reports
 * through optional listener callbacks. While currentAction is 100 it waits for one well-placed,
 * sharp face held over consecutive frames, then saves an image and a feature string. After
 * resetForAction picks an action (1 head turn, 2 nod, 7 mouth open, 9 blink), each frame feeds
 * counters and min/max trackers kept in fields until that action passes. init must succeed before
 * processFrame, which dereferences the detector, and reset returns everything to the capture
 * phase.
 */
package com.torsatra.liveness.detect;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceView;

import com.detect.facedetect.FaceDetect;
import com.torsatra.liveness.util.CameraUtil;
import com.torsatra.liveness.util.FaceImageUtil;
import com.torsatra.liveness.util.LogUtil;

import java.util.Date;

public final class LivenessDetector {
	private TipListener tipListener = null;
	private CompleteListener completeListener = null;
	private ProgressListener frameListener=null;
	private ActionPassListener actionPassListener=null;
	private NoFaceListener noFaceListener=null;
	private MultiFaceListener multiFaceListener=null;
	private ShakeListener shakeListener=null;

	private int validFrameCount;
	/**
	 * 100 selects the capture phase; 1, 2, 7 and 9 select an action check, and any other value
	 * only runs the face-count and clarity checks.
	 */
	private int currentAction=100;
	private boolean captured=false;

	/**
	 * These pass flags stop an action from being reported twice; only reset clears them,
	 * resetForAction does not.
	 */
	private boolean yawDone=false;
	private boolean nodDone=false;
	private boolean mouthDone=false;
	private boolean blinkDone=false;

	private int noFaceCount;
	private int multiFaceCount;

	private int previewWidth;
	private int previewHeight;

	private FaceDetect faceDetector;

	private String capturedImage;
	private String capturedFeature;
	private String pendingImageA;
	private String pendingImageB;
	private String pendingImageC;
	private String pendingImageD;

	static LivenessDetector instance = null;

	/**
	 * Clears the per-action counters and trackers and sets the action, but keeps captured, the
	 * pass flags and the captured strings, and does not reinitialise the native detector.
	 */
	public void resetForAction(int currentAction) {
		this.validFrameCount=0;
		this.openCount=0;
		this.lastOpenDis=0;
		this.leftBlinkCount=0;
		this.rightBlinkCount=0;
		this.lastLeftRate = 0;
		this.lastRightRate = 0;
		this.noFaceCount=0;
		nodIncrCount=0;
		lastNod=0;
		minNod = 100;
		yawIncrCount= 0;
		lastYaw = 0;
		minYaw = 100;
		maxShakeDis = 0;
		maxDisNod = 0;
		minOpen = 100;
		maxOpen = 0;
		minLeftEyeRate = 100;
		maxLeftEyeDiff = 0;
		minRightEyeRate = 100;
		maxRightEyeDiff = 0;
		multiFaceCount=0;
		toLeftCount=0;
		toRightCount=0;
		beforeYaw=0;
		yawRightDis=0;
		rightOk=false;
		leftOk = false;
		yawLeftDis=0;
		noFacePosCount=0;
		badPositionCount=0;

		this.currentAction = currentAction;
	}
	/**
	 * Full return to the capture phase: clears all counters, pass flags and captured strings, and
	 * reinitialises the native detector's state when one exists.
	 */
	public void reset() {
		this.validFrameCount=0;
		this.openCount=0;
		this.minYaw = 100;
		this.maxShakeDis = 0;
		this.minNod = 100;
		this.maxDisNod = 0;
		this.minOpen = 100;
		this.lastOpenDis = 0;
		this.maxOpen = 0;
		this.minLeftEyeRate = 100;
		this.maxLeftEyeDiff = 0;
		this.minRightEyeRate = 100;
		this.maxRightEyeDiff = 0;

		this.currentAction = 100;
		this.captured=false;

		yawDone=false;
		nodDone=false;
		mouthDone=false;
		blinkDone=false;

		this.lastOpenDis=0.0;
		this.leftBlinkCount=0;
		this.rightBlinkCount=0;
		this.lastLeftRate = 0;
		this.lastRightRate = 0;
		this.noFaceCount=0;
		multiFaceCount=0;
		this.capturedImage=null;
		this.capturedFeature=null;
		this.pendingImageA=null;
		this.pendingImageB=null;
		this.pendingImageC=null;
		this.pendingImageD=null;

		nodIncrCount=0;
		lastNod=0;
		lastYaw = 0;
		yawIncrCount = 0;
		if(faceDetector != null){
			faceDetector.initial_Global();
		}
		toLeftCount=0;
		toRightCount=0;
		beforeYaw=0;
		yawRightDis=0;
		rightOk=false;
		leftOk = false;
		yawLeftDis=0;
		noFacePosCount=0;
		badPositionCount=0;
	}

	private void showTip(String message) {
		if(tipListener != null) {
			tipListener.onTip(message);
		}
	}

	private void notifyComplete() {
		if(completeListener != null) {
			completeListener.onComplete();
		}
	}

	private void notifyActionPass() {
		if(actionPassListener != null) {
			actionPassListener.onActionPass();
		}
	}

	private void notifyShake() {
		if(shakeListener != null) {
			shakeListener.onShake();
		}
	}

	/**
	 * Lowest yaw seen since the last reset; updated by both checkHeadShake and the head-turn
	 * branch.
	 */
	private float minYaw=100;
	private float maxShakeDis=0;

	/**
	 * Direction-run state shared by checkHeadShake and the head-turn branch: each count holds
	 * consecutive frames moving one way, each distance sums the yaw change of that run, beforeYaw
	 * is the previous yaw, and leftOk/rightOk latch once a direction has passed.
	 */
	private float toLeftCount=0;
	private float toRightCount=0;
	private float beforeYaw=0;
	private float yawRightDis=0;
	private boolean rightOk=false;
	private boolean leftOk = false;
	private float yawLeftDis=0;

	/**
	 * Frame counters that throttle the placement tips in the capture phase.
	 */
	private int noFacePosCount = 0;
	private int badPositionCount=0;

	// Returns true once the yaw has moved far enough in one direction over several frames.
	private boolean checkHeadShake(float headP ,float headY,float headR){
		minYaw = minYaw > headY ? headY : minYaw;
		float disMin = Math.abs(headY - minYaw);
		LogUtil.log("isShake headPos: P:" + headP + " Y:" + headY +" R:" + headR+ " minShake:" + minYaw+ " disMin:" + disMin+" maxShakeDis:" + maxShakeDis);

		// A rise in yaw ends any leftward run. Example from beforeYaw 0: yaws 5, 12, 21 give
		// toRightCount 3 and yawRightDis 21, which reaches 20 and returns true.
		if (headY > beforeYaw) {
			toLeftCount = 0;
			yawLeftDis = 0;
			if(rightOk == false){
				toRightCount++;
				yawRightDis +=headY  - beforeYaw;
			if( toRightCount >= 3 && yawRightDis >= 20){
						rightOk = true;
				// Returning here skips the beforeYaw update, so the next frame is compared against
				// the yaw from before this one; rightOk stays latched until a reset.
				return true;
			}else{
				LogUtil.log("headPos toRightOK: toRightCnt:" +toRightCount +" yawRightDis:" +yawRightDis+" yaw:"+headY +" beforeYaw:"+beforeYaw);
			}
			}

		}

		if (headY < beforeYaw) {
			toRightCount = 0;
			yawRightDis = 0;
			if(leftOk == false){
				toLeftCount++;
				yawLeftDis += (headY - beforeYaw);
				if( toLeftCount >= 3 && Math.abs(yawLeftDis) >= 20){
					leftOk = true;
					return true;
				}else{
					LogUtil.log("headPos toLeftOK: toLeftCnt:" +toLeftCount +" yawLeftDis:" +yawLeftDis+" yaw:"+headY +" beforeYaw:"+beforeYaw);
				}
			}
		}

		// A frame with unchanged yaw touches neither run and only records the yaw.
		beforeYaw = headY;
		return false;

	}
	/**
	 * Nod trackers: lowest pitch seen and the largest distance above it.
	 */
	private float minNod=100;
	private float maxDisNod=0;

	/**
	 * Mouth trackers: lowest open ratio seen, largest opening above it, count of open frames, and
	 * the previous frame's opening.
	 */
	private double minOpen=100;
	private double maxOpen=0;
	private int openCount=0;
	private double lastOpenDis=0;


	private double minLeftEyeRate=100;
	private double maxLeftEyeDiff=0;

	private double minRightEyeRate=100;
	private double maxRightEyeDiff=0;

	private int leftBlinkCount=0;
	private int rightBlinkCount=0;

	/**
	 * Counts consecutive frames with a nonzero, rising pitch; any other frame sets it back to 0.
	 */
	private int nodIncrCount = 0;
	private double lastNod = 0;

	private int yawIncrCount = 0;
	private double lastYaw = 0;

	/**
	 * Previous eye ratios, so a blink counts only consecutive rising frames.
	 */
	private double lastLeftRate=0;
	private double lastRightRate=0;

	/**
	 * Reads the preview size from CameraUtil on each call. The detector is given height before
	 * width, so the returned rect's x runs along previewHeight and y along previewWidth;
	 * FaceInfo[0] is the face count and [1..4] are x, y, width and height.
	 */
	public void processFrame(byte[] dataObj, SurfaceView mSurfaceView, Context context) {
		previewWidth = CameraUtil.previewWidth;
		previewHeight = CameraUtil.previewHeight;
		int[] FaceInfo = faceDetector.detector_GetFaceRect(dataObj,previewHeight ,previewWidth);
		LogUtil.log("Face0:" + FaceInfo[0] + " Face1:" + FaceInfo[1] + " Face2:" + FaceInfo[2] + " Face3:" + FaceInfo[3]+" Face4:" + FaceInfo[4]);
		LogUtil.log("curAction: " +currentAction);
		int numFace = FaceInfo[0];
		float clarity = faceDetector.detector_GetClarity(dataObj, previewHeight, previewWidth);
		LogUtil.log("clarity :" +clarity);

		// Before any action: wait for a single, well-placed and sharp face, then capture it
		if(currentAction == 100 ){
			if(captured == true){
				notifyComplete();
				return;
			}
			LogUtil.log("FACE_POSITION surfaceView: W:"+mSurfaceView.getWidth() +" H:" +mSurfaceView.getHeight());
			LogUtil.log("FACE_POSITION preview: W:"+CameraUtil.previewWidth +" H:" +CameraUtil.previewHeight);

			int fx = FaceInfo[1];
			int fy = FaceInfo[2];
			int fw = FaceInfo[3];
			int fh = FaceInfo[4];

			// A tip is sent after 81 consecutive frames with no face, and the counter then
			// restarts.
			if( numFace == 0){
				validFrameCount = 0;
				noFacePosCount++;
				if(noFacePosCount > 80){
					showTip("请将脸部完全置于提示框中");
					noFacePosCount = 0;
				}
			}else{
				noFacePosCount = 0;
			}

			// Frames with more than one face return here without clearing validFrameCount.
			if( numFace != 1) {
				return;
			}else{
				// badPositionCount grows with each placement rejection below; after more than 10
				// the tip repeats and the count restarts.
				if(badPositionCount > 10){
					showTip("请将脸部完全置于提示框中");
					badPositionCount = 0;
				}
			}

			// Face width as a share of previewWidth; for example, width 640 with fw 256 gives 0.4
			// and is accepted, while fw 400 gives 0.625 and is too near.
			double wRate = fw/ (double)CameraUtil.previewWidth;
			LogUtil.log("FACE_POSITION :"+wRate);
		   if(wRate > 0.6){
		   		LogUtil.log("FACE_POSITION TOO NEAR!");
		   		LogUtil.log("FACE_POSITION fx:"+ fx+" fy:"+fy+" fw:"+fw +" fh:"+fh);
		 		validFrameCount = 0;
		 		badPositionCount++;
			   	return;
			}

		   if(wRate < 0.2){
		   		LogUtil.log("FACE_POSITION TOO FAR!");
		   		LogUtil.log("FACE_POSITION fx:"+ fx+" fy:"+fy+" fw:"+fw +" fh:"+fh);
		   		validFrameCount = 0;
		   		badPositionCount++;
		   		return;

		   }

			// headP is only logged; no check below uses it.
			float headP = fx + (fw /2)  - ( CameraUtil.previewWidth/2) ;
			double minRe = CameraUtil.previewHeight*0.16;
			LogUtil.log("FACE_POSITION prvieww:"+ CameraUtil.previewWidth +" prviewH:" +CameraUtil.previewHeight);
			LogUtil.log("FACE_POSITION fx:"+ fx+" fy:"+fy+" fw:"+fw +" fh:"+fh);
			LogUtil.log("FACE_POSITION headP: "+headP+" minRe:" +minRe);
			LogUtil.log("FACE_POSITION headP: "+(480-fx-fw));
			LogUtil.log("FACE_POSITION headP2: "+(CameraUtil.previewHeight-fx-fw));

		   // Side margins are 16% of previewHeight. For example, with height 480 the margin is
		   // 76.8, and fx 100 with fw 320 leaves 480 - 100 - 320 = 60, which is rejected.
		   if((CameraUtil.previewHeight-fx-fw) < minRe){
			   	LogUtil.log("FACE_POSITION TOO LEFT!");
					validFrameCount = 0;
					badPositionCount++;
		   		return;
		   }else{
		   		if(fx < minRe){
				   LogUtil.log("FACE_POSITION TOO RIGHT!");
				   validFrameCount = 0;
				   badPositionCount++;
				   return;
			   }
		   }

			// Top and bottom margins are 25% of previewWidth; width 640 gives 160, so fy must be
			// at least 160 and at least 160 must remain below the face.
			double minTop = CameraUtil.previewWidth*0.25;
			LogUtil.log("FACE_POSITION minTop: "+minTop);
		    if(fy < minTop){
		    	LogUtil.log("FACE_POSITION TOO TOP!");
		    	validFrameCount = 0;
		    	badPositionCount++;
			    return;
		    }

			LogUtil.log("FACE_POSITION minTop2: "+ (CameraUtil.previewWidth-fy-fh)+ " y:"+minTop);
			if((CameraUtil.previewWidth-fy-fh) < minTop){
				LogUtil.log("FACE_POSITION TOO BOTTOM!");
				validFrameCount = 0;
				badPositionCount++;
				return;
			}

		   	// Blurred frames reset the run and send an empty tip.
		   	if(clarity < 1.3){
		   		validFrameCount = 0;
			   showTip("");
			   		return;
		   	}

			// Reaching here means the frame passed every check, so the placement counter clears
			// and the progress listener fires once per accepted frame.
			badPositionCount = 0;
			this.validFrameCount++;

			if(frameListener != null) {
				frameListener.onProgress();
			}

			// The image and feature are taken on exactly the 8th consecutive accepted frame, and
			// completion is reported from the 9th; any rejection above sets the count back to 0.
			if( this.validFrameCount == 8 ){
				capturedImage = FaceImageUtil.saveImage(context, dataObj,CameraUtil.previewWidth, CameraUtil.previewHeight,CameraUtil.cropWidth,CameraUtil.cropHeight,"1");
				capturedFeature = FaceImageUtil.extractFeature(dataObj,CameraUtil.previewWidth, CameraUtil.previewHeight,CameraUtil.cropWidth,CameraUtil.cropHeight,FaceInfo);
			}
			if(this.validFrameCount > 8){
				captured=true;
				notifyComplete();
			}
			return;

		}

		// multiFaceCount is not cleared by single-face frames, so after 5 multi-face frames since
		// the last reset every frame reports multiple faces and returns.
		if(numFace > 1	){multiFaceCount++;}
		if(multiFaceCount >= 5 ){ if (multiFaceListener != null){  multiFaceListener.onMultiFace();};return;  }

		if( numFace == 0 ){noFaceCount ++;} else { noFaceCount = 0;}
		// noFaceCount counts consecutive empty frames; the listener fires from the 10th one
		// onward, and only after a capture.
		if( captured == true && currentAction != 100 && noFaceCount >= 10 ){if(noFaceListener !=null ){noFaceListener.onNoFace();}; return;}

		// Blurred frames are dropped silently and do not advance any action counter.
		if(clarity < 1.3){LogUtil.log("清晰度低");return;}

		// Head turn: every frame with one face counts toward validFrameCount, and a run of 3
		// frames summing at least 12 degrees either way passes, a lower bar than the 20 used by
		// checkHeadShake.
		if(currentAction == 1 && numFace==1 && yawDone==false){
			LogUtil.log("摇头检测");
			float[] headPos = faceDetector.detector_GetHeadPos(dataObj, previewHeight, previewWidth, FaceInfo); 
			float yaw = headPos[2];
			minYaw = minYaw > yaw ? yaw : minYaw;
			this.validFrameCount++;
			if(yaw != 0 && yaw > lastYaw) {yawIncrCount++; } else { yawIncrCount  = 0; }

			if( yaw  > beforeYaw){
					toLeftCount = 0;
					yawLeftDis = 0;
					if(rightOk == false){
						toRightCount ++ ;
						yawRightDis += yaw - beforeYaw;
						if(toRightCount >= 3 && yawRightDis >= 12 ){ rightOk = true;}
						LogUtil.log("headPos toRightOK: toRightCnt:" +toRightCount +" yawRightDis:" +yawRightDis+" yaw:"+yaw +" beforeYaw:"+beforeYaw);
					}
			}

			if( yaw < beforeYaw){
				toRightCount = 0;
				yawRightDis = 0;
				if(leftOk == false){
					toLeftCount ++;
					yawLeftDis += yaw - beforeYaw;
					if(toLeftCount >= 3 && Math.abs(yawLeftDis) >= 12 ){ leftOk = true;}
					LogUtil.log("headPos toLeftOK: toLeftCnt:" +toLeftCount +" yawLeftDis:" +yawLeftDis+" yaw:"+yaw +" beforeYaw:"+beforeYaw);
				}
			}

			beforeYaw = yaw;
			if(this.validFrameCount >= 3 &&  (leftOk || rightOk) && yawDone == false){
				yawDone = true;
				notifyActionPass();
			}
		}
	
		// Nod passes on a frame at least 10 above the lowest pitch after 3 consecutive rises. For
		// example, pitches -5, -2, 2, 6 give rises 0, 1, 2, 3 and a distance of 11, so the 4th
		// frame passes; a pitch of exactly 0 breaks the run.
		if(currentAction == 2 && numFace==1 && nodDone==false){
			LogUtil.log("点头检测");
			float[] headPos = faceDetector.detector_GetHeadPos(dataObj, previewHeight, previewWidth, FaceInfo); 
			float pitch = headPos[1];
			minNod = minNod > pitch ? pitch : minNod;
			this.validFrameCount++;
			if(pitch != 0 && pitch > lastNod){
				nodIncrCount ++;
			}else{
				nodIncrCount = 0;
			}
			lastNod = pitch;

			float disNod =  Math.abs(pitch - minNod);
			this.maxDisNod = this.maxDisNod > disNod ? this.maxDisNod : disNod;
			LogUtil.log("headPos: P:" + headPos[1] + " Y:" + headPos[2] +" R:" + headPos[3]+ " minNod:" + minNod+ " minNod:" + minNod+" maxDisNod:" + maxDisNod);

			if( this.validFrameCount >= 3 && disNod >= 10 && nodIncrCount >= 3 && nodDone==false){
				nodDone=true;
				notifyActionPass();
			}
		}
	
		if(currentAction == 7 && numFace==1 && mouthDone==false){
			LogUtil.log("张嘴检测");
			// Mode 0 returns four mouth points at indices 1 to 8 followed by head pose at 9 to 11.
			float[] landmarksResult = faceDetector.detector_GetLandmarks(dataObj, previewHeight, previewWidth, FaceInfo, 0); 
			LogUtil.log("mouth marks : " +landmarksResult.length);

			LogUtil.log("mouth landmarksnum: " + landmarksResult[0] + "x0: " + landmarksResult[1] + " y0: "+landmarksResult[2] + "x1: " + landmarksResult[3]+" y1: "+
							landmarksResult[4] + "x2: "+landmarksResult[5]+" y2: "+landmarksResult[6]+ "x3: " +landmarksResult[7] + " y3: "+landmarksResult[8]);

			float lx0 = landmarksResult[1];
			float ly0 = landmarksResult[2];

			float lx1 = landmarksResult[3];
			float ly1 = landmarksResult[4];

			float lx2 = landmarksResult[5];
			float ly2 = landmarksResult[6];

			float lx3 = landmarksResult[7];
			float ly3 = landmarksResult[8];

			float headP=  landmarksResult[9];
			float headY = landmarksResult[10];
			float headR = landmarksResult[11];

            // The small constant keeps the width from being zero, so the ratio below stays finite.
            double iw = (lx0-lx1)*(lx0-lx1) + (ly0-ly1)*(ly0-ly1)+0.000001;
            iw = Math.sqrt(iw);
            double ih = (lx2-lx3)*(lx2-lx3) + (ly2-ly3)*(ly2-ly3);
            ih = Math.sqrt(ih);

			this.validFrameCount++;
			// A head shake takes priority: the shake listener fires and the frame is not used for
			// the mouth check.
			if(checkHeadShake(headP,headY, headR) && mouthDone == false){
				notifyShake();
			}else {
				double openRate = ih / iw;
				if (openRate != 0) {
					minOpen = minOpen > openRate ? openRate : minOpen;
				}
				double disOpen = openRate - minOpen;
				// openCount does not restart on closed frames. For example, with minOpen 0.3 a
				// ratio of 0.5 gives disOpen 0.2 and is counted, unless it equals the previous
				// frame's opening.
				if (disOpen > 0.12 && disOpen != lastOpenDis) {
					this.openCount++;
				}
				lastOpenDis = disOpen;
				maxOpen = maxOpen > disOpen ? maxOpen : disOpen;

				LogUtil.log("mouth rate:" + openRate + " wi:" + iw + " hi:" + ih + " minOpen:" + minOpen + " disOpen:" + disOpen + " openCnt:" + this.openCount + " faceCnt:" + this.validFrameCount);


				// The mouth must also be open on the passing frame, not just on two earlier ones.
				if (this.validFrameCount >= 3 && disOpen > 0.12 && this.openCount >= 2 && mouthDone == false) {
					mouthDone = true;
					notifyActionPass();
				}
			}
		}
	
		if(currentAction == 9 && numFace==1){
			// Times the blink step so its cost per frame shows in the log.
			long startTm=new Date().getTime();

			if(blinkDone==false) {
				LogUtil.log("眨眼检测");

				// Mode 1 returns the left eye at indices 1 to 8, the right eye at 9 to 16, and
				// head pose at 17 to 19.
				float[] landmarksResult = faceDetector.detector_GetLandmarks(dataObj, previewHeight, previewWidth, FaceInfo, 1);

				float lx0 = landmarksResult[1];
				float ly0 = landmarksResult[2];

				float lx1 = landmarksResult[3];
				float ly1 = landmarksResult[4];

				float lx2 = landmarksResult[5];
				float ly2 = landmarksResult[6];

				float lx3 = landmarksResult[7];
				float ly3 = landmarksResult[8];

				float rx0 = landmarksResult[9];
				float ry0 = landmarksResult[10];

				float rx1 = landmarksResult[11];
				float ry1 = landmarksResult[12];

				float rx2 = landmarksResult[13];
				float ry2 = landmarksResult[14];

				float rx3 = landmarksResult[15];
				float ry3 = landmarksResult[16];

				float headP = landmarksResult[17];
				float headY = landmarksResult[18];
				float headR = landmarksResult[19];

				// No epsilon is added here, so a zero eye width makes the ratio below Infinity or
				// NaN rather than throwing.
				double lw = Math.sqrt((lx0 - lx1) * (lx0 - lx1) + (ly0 - ly1) * (ly0 - ly1));
				double lh = Math.sqrt((lx2 - lx3) * (lx2 - lx3) + (ly2 - ly3) * (ly2 - ly3));

				double rw = Math.sqrt((rx0 - rx1) * (rx0 - rx1) + (ry0 - ry1) * (ry0 - ry1));
				double rh = Math.sqrt((rx2 - rx3) * (rx2 - rx3) + (ry2 - ry3) * (ry2 - ry3));

				if (checkHeadShake(headP, headY, headR) && blinkDone == false) {
					notifyShake();
				} else {
					double leftRate = lh / lw;

					if (leftRate != 0) {
						minLeftEyeRate = minLeftEyeRate > leftRate ? leftRate : minLeftEyeRate;
					}
					double diffLeft = Math.abs(leftRate - minLeftEyeRate);
					maxLeftEyeDiff = maxLeftEyeDiff > diffLeft ? maxLeftEyeDiff : diffLeft;

					// Unlike the head-turn and nod branches, validFrameCount advances only on
					// frames that are not taken as a head shake.
					this.validFrameCount++;
					if (leftRate != 0 && leftRate > lastLeftRate) {
						LogUtil.log("INCR:" + leftRate + " :" + lastLeftRate);
						leftBlinkCount++;
					} else {
						leftBlinkCount = 0;
					}
					lastLeftRate = leftRate;

					LogUtil.log("EYE left:" + "wi: " + lw + " hi:" + lh + " rate:" + leftRate + " left_min_rate:" + minLeftEyeRate +" diff:" +diffLeft);

					double rightRate = rh / rw;
					if (rightRate != 0) {
						minRightEyeRate = minRightEyeRate > rightRate ? rightRate : minRightEyeRate;
					}
					double diffRight = Math.abs(rightRate - minRightEyeRate);
					maxRightEyeDiff = maxRightEyeDiff > diffRight ? maxRightEyeDiff : diffRight;
					if (rightRate != 0 && rightRate > lastRightRate) {
						LogUtil.log("INCR:" + rightRate + " :" + lastRightRate);
						rightBlinkCount++;
					} else {
						rightBlinkCount = 0;
					}
					lastRightRate = rightRate;
					LogUtil.log("EYE rigth:" + "wi: " + rw + " hi:" + rh + " rate:" + rightRate + " right_min_rate:" + minRightEyeRate +" diff:" +diffRight);


					// && binds tighter than ||, so each eye's distance and rise count are tested
					// as a pair, and either eye can pass alone.
					if (this.validFrameCount >= 3 && (diffLeft > 0.12 && leftBlinkCount >= 2 || diffRight > 0.12 && rightBlinkCount >= 2 ) && blinkDone == false) {
						blinkDone = true;
						notifyActionPass();
					}
				}
			}
			long endTm=new Date().getTime();
			LogUtil.log("onPreviewFrame blinktime:"+(endTm-startTm));
		}
	}

	public interface TipListener {
		void onTip(String msg);
	}

	public interface CompleteListener {
		void onComplete();
	}

	public interface ProgressListener {
		void onProgress();
	}

	public interface ActionPassListener {
		void onActionPass();
	}

	public interface NoFaceListener {
		void onNoFace();
	}

	public interface MultiFaceListener {
		void onMultiFace();
	}

	public interface ShakeListener {
		void onShake();
	}

	public void setTipListener(TipListener listener) {
		tipListener = listener;
	}

	public void setCompleteListener(CompleteListener listener) {
		completeListener = listener;
	}

	public void setFrameListener(ProgressListener listener) {
		frameListener = listener;
	}

	public  void setActionPassListener(ActionPassListener listener){
		actionPassListener = listener;
	}

	public void setNoFaceListener(NoFaceListener listener) {
		this.noFaceListener = listener;
	}

	public void setMultiFaceListener(MultiFaceListener listener) {
		this.multiFaceListener = listener;
	}
	public void setShakeListener(ShakeListener listener) {
		this.shakeListener = listener;
	}

	public String getCapturedImage(){

		return this.capturedImage;
	}

	public String getCapturedFeature(){
		return this.capturedFeature;
	}

	/**
	 * Built lazily on first call; synchronized so concurrent first calls share one instance.
	 */
	public static synchronized LivenessDetector getInstance() {
		if (instance != null) return instance;
		instance=new LivenessDetector();
		return instance;
	}
	
	private Handler handler;

	// Returns 0 on success, 1 if the face detector could not be set up.
	public synchronized int init(String path,Handler handler) {
		// The handler is replaced on every call, but the detector is built and initialised only
		// until an init succeeds; a failed one is dropped so the next call tries again.
		this.handler=handler;
		if(faceDetector==null) {
			faceDetector=new FaceDetect();
			int res = faceDetector.init(path);
			if(res!=0) {
				faceDetector=null;
				return 1;
			}
		}

		return 0;
	}
}
