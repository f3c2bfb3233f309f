/*
 * A caller posts a Message whose obj is the view, arg1 the current scroll x and arg2 the target x.
 * The handler then re-posts empty messages to itself every 10 ms, advancing by a fixed step and
 * invalidating the owning list after each step.
 */
package com.pelraria.app.view;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Scrolls a view horizontally towards a target position in small steps.
 */
@SuppressLint("HandlerLeak")
class SwipeScrollHandler extends Handler {

		View targetView;
		int currentX;
		int targetX;
		int scrollStep = 0;
		private boolean scrolling = false;
		final SwipeListView listView;

		SwipeScrollHandler(SwipeListView listView) {
			super();
			this.listView = listView;
		}

		/**
		 * Clearing scrollStep to 0 is what makes the next message be read as a new request.
		 */
		private void reset(){
			scrolling = false;
			scrollStep = 0;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			boolean isLastStep = false;
			if (scrollStep == 0) {
				// A tick left over from a request that came in while a scroll ran carries no view.
				if (scrolling || msg.obj == null) {
					return;
				}

				scrolling = true;
				targetView = (View) msg.obj;
				currentX = msg.arg1;
				targetX = msg.arg2;

				// The step is a tenth of the distance, truncated. For example, 0 to 200 gives a
				// step of 20, so ticks land on 20, 40 … 200; one more tick overshoots to 220,
				// clamps to 200 and ends.
				scrollStep = (int) (10 * (targetX - currentX) *1.0/100);
				if(scrollStep<0 && scrollStep>-1){
					scrollStep = -1;
				}else if(scrollStep>0 && scrollStep<1){
					scrollStep = 1;
				}

				// Distances under 10 give a step of 0, which would never advance, so they jump
				// straight to the target.
				if (Math.abs(targetX - currentX) < 10) {
					targetView.scrollTo(targetX, 0);
					reset();
					return;
				}				
			}

			currentX = currentX + scrollStep;

			if ((scrollStep > 0 && currentX > targetX)
					|| (scrollStep < 0 && currentX < targetX)) {
				isLastStep = true;
			}

			if (isLastStep) {
				currentX = targetX;
			}
			targetView.scrollTo(currentX, 0);
			this.listView.invalidate();

			if (!isLastStep) {
				sendEmptyMessageDelayed(0, 10);
			} else {
				reset();
			}
		}
	}
