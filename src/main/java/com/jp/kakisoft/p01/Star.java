/*
 * Sprite for a thrown star. setMoveInit arms it, and each execute call steps a small state machine
 * (1 record start, 2 fly, 3 hide, 0 idle). While flying, MathUtil.move gives the displacement for
 * time t0 with gravity 9.8, and the position is the start point minus that displacement; the star
 * also spins and fades.
 */
package com.jp.kakisoft.p01;

import com.jp.kakisoft.game.ImageRect;
import com.jp.kakisoft.game.MathUtil;
import com.jp.kakisoft.game.Point2D;

public class Star extends ImageRect {

	private Point2D vec = new Point2D();

	private Point2D tmp = new Point2D();

	private double V0x,V0y;

	private double t0,t_max;

	private int angle;

	private int kakudo;

	private int count;

	private String path;

	public Star() {
		super(1);
	}

	public void execute(int dt) {
       if(count == 1){
    	   t0 = 0;
    	   t_max = MathUtil.getMaxTime(V0y, kakudo);
    	   tmp.set(pos);
    	   count++;
       }
       // t0 grows by 1.5 per call, and angle wraps after 24 calls (24 × 15 = 360).
       if(count == 2){
    	   vec.set(0, 0);
    	   MathUtil.move(V0x, V0y, kakudo, t0,vec, 9.8);
    	   t0 += 1.5;
       	   angle += 15;
    	   if(angle >= 360){
    		   angle = 0;
    	   }
    	   setAlpha(getAlpha() / 255.0 * 0.95);
    	   setAngle(angle);
    	   if(getAlpha() > 0){
    		   pos.set(tmp.x-vec.x, tmp.y-vec.y);
    		   // Once y passes 2000, the next call hides the star and returns it to idle.
    		   if (pos.y > 2000) {
    			  count++;
    		   }
    	   }

       }else if(count == 3){
    	   count = 0;
    	   setVisible(false);
       }


	}

	public void setMoveInit(double V0x,double V0y,int kakudo){
		setVisible(true);
		this.V0x = V0x;
		this.V0y = V0y;
		setAlpha(255);
		this.kakudo = kakudo;
		angle= 0;
		setAngle(0);
		// count 1 makes the next execute record the start position from pos.
		count = 1;
	}



}
