/*
 * Runs the platform face detector on a bitmap and returns integer boxes, either one per face or
 * two per face around the eyes. The two-argument methods build a detector sized to the bitmap and
 * collect at most max_faces faces. They derive every box from a face's eye midpoint, eye distance
 * and roll angle. Each also paints the boxes onto an ARGB copy for saveBitmap and recycles that
 * copy, so only the returned array outlives the call.
 */
package com.sydetro.touchretouch4.Utils;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.FaceDetector;
import android.media.FaceDetector.Face;

import com.sydetro.photoeditor.SystemOperations;

import java.io.FileOutputStream;
import java.io.OutputStream;

public class AndroidFaceDetector {
	
	/**
	 * While false, saveBitmap returns without touching the file system, so the annotated copies
	 * are drawn but never written.
	 */
	private static final boolean DEBUG = false;

	public static final int MAX_FACES = 10;	
	
	/**
	 * Writes a PNG named after the label into the save folder; any exception is only logged, so a
	 * failed dump never stops detection.
	 */
	private static void saveBitmap(Bitmap image, String name) {
		if(DEBUG) {								
			try {
				String path = SystemOperations.getSaveFolderPath(null);
				try (OutputStream os = new FileOutputStream(path + "/" + name + ".png")) {
					image.compress(CompressFormat.PNG, 100, os);
				}
			} catch (Exception e) {
				SystemOperations.e("saveBitmap " + e);
				e.printStackTrace();
			}				
		}
	}
	
	public static Rect[] findFaces(Bitmap image) {
		return findFaces(image, MAX_FACES);
	}	
	
	public static Rect[] findEyes(Bitmap image) {
		return findEyes(image, MAX_FACES);
	}
	
	public static Rect[] findFaces(Bitmap image, int max_faces) {
	    int w = image.getWidth();
	    int h = image.getHeight();
	    saveBitmap(image, "FindFacesInput");
	    
	    Bitmap copy = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(copy);
        canvas.drawBitmap(image, 0, 0, null);
        
        Paint face_paint = new Paint();
        face_paint.setStyle(Paint.Style.STROKE);                            
        face_paint.setColor(Color.RED);
        Paint eyes_paint = new Paint();
        eyes_paint.setStyle(Paint.Style.STROKE);                            
        eyes_paint.setColor(Color.GREEN);
	    
	    FaceDetector detector = new FaceDetector(w, h, max_faces);
	    FaceDetector.Face[] faces = new FaceDetector.Face[max_faces];
	    // found cannot exceed the length of faces, so the loop reads only slots the detector
	    // filled and result holds no null entries.
	    int found = detector.findFaces(image, faces);
	    Rect[] result = new Rect[found];
	    
	    for(int i = 0; i < found; ++i) {
	      result[i] = getFaceRect(faces[i]);
	      Rect face = getFaceRect(faces[i]);
	      EyesRects eyes = getEyesRects(faces[i]);
	      canvas.drawRect(face, face_paint);
	      canvas.drawRect(eyes.left, eyes_paint);
	      canvas.drawRect(eyes.right, eyes_paint);
	    }
	    saveBitmap(copy, "FacesDetected");
	    copy.recycle();
	   
	    return result;
	  }

	  public static Rect[] findEyes(Bitmap image, int max_faces) {
	    int w = image.getWidth();
	    int h = image.getHeight();

	    saveBitmap(image, "FindEyesInput");
	    
	    Bitmap copy = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(copy);
        canvas.drawBitmap(image, 0, 0, null);
        
        Paint face_paint = new Paint();
        face_paint.setStyle(Paint.Style.STROKE);                            
        face_paint.setColor(Color.RED);
        Paint eyes_paint = new Paint();
        eyes_paint.setStyle(Paint.Style.STROKE);                            
        eyes_paint.setColor(Color.GREEN);
	    
	    FaceDetector detector = new FaceDetector(w, h, max_faces);
	    FaceDetector.Face[] faces = new FaceDetector.Face[max_faces];
	    int found = detector.findFaces(image, faces);
	    // Two entries per face: face i's left eye goes to index 2i and its right eye to 2i+1, so
	    // the second face fills slots 2 and 3.
	    Rect[] result = new Rect[found * 2];
	    
	    for(int i = 0; i < found; ++i) {
	      EyesRects eyes = getEyesRects(faces[i]);
	      result[i * 2] = eyes.left;
	      result[i * 2 + 1] = eyes.right;

	      Rect face = getFaceRect(faces[i]);
		  canvas.drawRect(face, face_paint);
		  canvas.drawRect(eyes.left, eyes_paint);
		  canvas.drawRect(eyes.right, eyes_paint);	      
	    }
	    saveBitmap(copy, "EyesDetected");
	    copy.recycle();
	    
	    return result;
	  }
	  
	  /**
	   * Casts truncate toward zero, so 130.9 becomes 130 and -0.5 becomes 0; each edge moves by
	   * under one pixel.
	   */
	  private static Rect floatRectToIntRect(RectF rect) {
	    return new Rect((int)rect.left, (int)rect.top,
	                    (int)rect.right, (int)rect.bottom);
	  }
	  
	  private static Rect getFaceRect(Face face) {
	    PointF mid_point = new PointF();
	    face.getMidPoint(mid_point);

	    float eye_distance = face.eyesDistance();
	    // The face box is a square 3.5 eye distances wide, centred horizontally on the midpoint
	    // and starting one eye distance above it: distance 40 at (200,150) gives left 130, right
	    // 270, top 110, bottom 250.
	    float face_width = eye_distance * 3.5f;
	    float face_height = face_width;

	    float l = mid_point.x - face_width / 2;
	    float r = mid_point.x + face_width / 2;
	    float t = mid_point.y - eye_distance;
	    float b = t + face_height;

	    RectF rect = new RectF(l, t, r, b);

	    // Rotating by the roll angle about the midpoint and then calling mapRect yields the
	    // axis-aligned bounds of the rotated square, so a tilted face gets a larger box than an
	    // upright one.
	    float pose_z = face.pose(FaceDetector.Face.EULER_Z);
	    Matrix transform = new Matrix();
	    transform.postRotate(pose_z, mid_point.x, mid_point.y);
	    transform.mapRect(rect);

	    return floatRectToIntRect(rect);
	  }
	  
	  private static class EyesRects {
		  public Rect left;
		  public Rect right;
	  }
	  
	  private static RectF createRect(float cx, float cy, float r) {
		  return new RectF(cx - r, cy - r, cx + r, cy + r);
	  }

	  private static EyesRects getEyesRects(Face face) {
	    PointF mid_point = new PointF();
	    face.getMidPoint(mid_point);

	    float eye_distance = face.eyesDistance();
	    
	    // Each eye is a square of side 2/5 of the eye distance, centred half the distance left or
	    // right of the midpoint: distance 40 at (200,150) gives (172,142,188,158) and
	    // (212,142,228,158) before rotation.
	    float eye_radius = eye_distance / 5.f;
	    RectF left = createRect(mid_point.x - eye_distance / 2.0f, mid_point.y, eye_radius);
	    RectF right = createRect(mid_point.x + eye_distance / 2.0f, mid_point.y, eye_radius);

	    Matrix transform = new Matrix();
	    float pose_z = face.pose(FaceDetector.Face.EULER_Z);
	    transform.postRotate(pose_z, mid_point.x, mid_point.y);
	    transform.mapRect(left);
	    transform.mapRect(right);
	    
	    EyesRects eyes = new EyesRects();
	    eyes.left = floatRectToIntRect(left);
	    eyes.right = floatRectToIntRect(right);
	    
	    return eyes;
	  }	  
	}
