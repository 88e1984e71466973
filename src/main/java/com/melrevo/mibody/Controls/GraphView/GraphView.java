/*
 * Pannable graph view whose single GraphLayer fills it and serves as the pan layer. The goal line
 * on that layer acts as the annotation layer: a hit shows its tip, dragging moves it vertically,
 * and ending the drag hides the tip.
 */
package com.melrevo.mibody.Controls.GraphView;

import android.content.Context;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.melrevo.mibody.Controls.PanView.PanView;
import com.melrevo.mibody.System.UIScale;
import com.melrevo.mibody.Utils.GraphicsUtils;

public class GraphView extends PanView implements GestureDetector.OnGestureListener {
	
	public GraphView(Context context) {
		super(context);
		
		float scale = UIScale.getScale();
		
		// Setup root layer
		_graphLayer = new GraphLayer(context, scale);
		RelativeLayout.LayoutParams graphLayoutParm = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(_graphLayer, graphLayoutParm);
		
		setPanLayer(_graphLayer);
		
		// Setup viewport and add view tree observer..
		getViewTreeObserver().addOnGlobalLayoutListener(
			    new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
			        public void onGlobalLayout() {
			            // Remove layout observer
			        	getViewTreeObserver().removeOnGlobalLayoutListener(this);
			        	
			        	getPanLayer().setViewPortBounds(GraphicsUtils.rectFromLocationAndSize(0, 0, getWidth(), getHeight()));
			        }
			    }
		);
	}
	
	public GraphLayer getGraphLayer() {
		return _graphLayer;
	}
	
	/**
	 * The graph layer is redrawn together with this view.
	 */
	@Override
	public void invalidate() {
		super.invalidate();
		_graphLayer.invalidate();
	}
	
	// Overrides from PanView.. 
	@Override
	protected boolean hitTestAnnotationLayer(PointF point) {
		boolean hit = _graphLayer.getGoalLineBounds().contains(point.x, point.y);
		_graphLayer.showGoalTip(hit);
		return hit;
	}
	
	@Override
	protected void onAnnotationLayerUpdate(float dx, float dy) {
		// Only vertical movement is used; dx is ignored.
		_graphLayer.adjustGoalLineInScreenCoords(dy);
	}
	
	@Override
	protected void onAnnotationLayerUpdateEnd() {
		_graphLayer.showGoalTip(false);
	}
	
	// Members
	private GraphLayer _graphLayer;
}
