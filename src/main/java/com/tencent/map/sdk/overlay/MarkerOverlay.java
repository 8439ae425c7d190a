/*
 * Keeps one map marker's state (position, anchor, rotation, alpha, scale, icon, visibility, level)
 * and pushes each change to its native drawing element and, when present, to its info window.
 * setOptions copies a MarkerOptions into these fields. If a map context is set and no element
 * exists yet, it also builds a MapElement from the same options; setters called before that only
 * store values. Each frame, draw may follow the map centre and advance a GlAnimation whose
 * property callbacks write back into the fields, then draws the element and any showing info
 * window. Taps go to the element and, on a hit, to the click listener.
 */
package com.tencent.map.sdk.overlay;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.tencent.map.core.functions.animation.GlAnimation;
import com.tencent.map.lib.basemap.data.DoublePoint;
import com.tencent.map.lib.basemap.data.GeoPoint;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.AnimationListener;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptor;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

import javax.microedition.khronos.opengles.GL10;

/**
 * One instance backs one Marker, whose reference is handed to the click listener and to any info
 * window it creates.
 */
public class MarkerOverlay extends OverlayBase {
    /**
     * Called from onTap only when the renderer reports a hit, and receives the marker field.
     */
    public TencentMap.OnMarkerClickListener markerClickListener;
    /**
     * Created lazily by showInfoWindow; remove sets it back to null, so the next showInfoWindow
     * builds a new one.
     */
    public InfoWindowBase infoWindow;
    /**
     * Native drawing element, created at most once, in setOptions; until then every setter only
     * updates fields and draw has nothing to render.
     */
    public MapElement renderer;
    /***
     * marker的业务数据，用于业务自己判断marker
     */
    protected Object tag = null;
    /**
     * Last bitmap loaded from a descriptor in setIcon, written under lock.
     */
    protected Bitmap icon = null;

    /**
     * Set only in setIcon, once a non-null bitmap that is not recycled has been stored in icon;
     * nothing here resets it.
     */
    boolean iconLoaded = false;
    /***
     * 图标同步锁
     */
    protected byte[] lock = new byte[0];
    /***
     * u方向锚点
     */
    float anchorU = 0.5f;
    /***
     * v方向锚点
     */
    float anchorV = 0.5f;
    /***
     * 顺时针旋转角度
     */
    protected float rotation = 0.0f;
    /***
     * 是否已经旋转
     */
    protected boolean rotated = false;
    /***
     * x方向旋转因子
     */
    protected float rotateX = 0f;
    /***
     * y方向旋转因子
     */
    protected float rotateY = 0f;
    /***
     * z方向旋转因子
     */
    protected float rotateZ = -1f;
    /***
     * 标注参数
     */
    protected MarkerOptions options = null;
    /***
     * 图标名称
     */
    protected String iconKey = null;
    /***
     * 屏幕坐标
     */
    protected GeoPoint position = null;
    /***
     * 地图坐标
     */
    protected GeoPoint originPosition = null;
    /**
     * 目标坐标
     */
    protected GeoPoint endPosition = null;
    /***
     * 地图
     */
    public MapContext map = null;
    /***
     * 透明度
     */
    protected float alpha = 1.0f;
    /***
     * x方向缩放因子
     */
    protected float scaleX = 1.0f;
    /***
     * y方向缩放因子
     */
    protected float scaleY = 1.0f;
    /***
     * 覆盖物管理
     */
    private OverlayManager overlayManager;
    /**
     * 标注对象
     */
    public Marker marker;

    /***
     * 跟随地图中心
     */
    public boolean followCenter = false;

    /**
     * When false, onTap returns false without asking the renderer.
     */
    public boolean clickable = true;

    /**
     * Copied into the element options when the renderer is built and forwarded by setPixelMode;
     * with it set, startAnimation and the animated position callback take the marker's place from
     * pixelX and pixelY.
     */
    public boolean pixelMode = false;
    /**
     * Screen pixel location used in pixel mode; it is projected to a geographic point at animation
     * start and on every animated position update.
     */
    public int pixelX = 0;
    public int pixelY = 0;

    /**
     * 标注动画执行标记
     */
    private boolean animating = false;
    /**
     * 标注起点
     */
    private GeoPoint animationOrigin = null;
    /***
     * 标注动画回调
     */
    private AnimationListener animationListener = null;

    /***
     * 标注动画
     */
    public GlAnimation animation = null;
    /***
     * 标注动画属性设置接口
     */
    public GlAnimation.SetAnimatePropertyListener animationPropertyListener = new GlAnimation.SetAnimatePropertyListener() {
        // Stores all four rotation values and marks the marker rotated, but only the angle reaches
        // the renderer, truncated to int, so 45.9 becomes 45.
        @Override
        public final void setRotate(float rotation, float rotateX, float rotateY, float rotateZ) {
            MarkerOverlay.this.rotation = rotation;
            MarkerOverlay.this.rotateX = rotateX;
            MarkerOverlay.this.rotateY = rotateY;
            MarkerOverlay.this.rotateZ = rotateZ;
            MarkerOverlay.this.rotated = true;
            if (MarkerOverlay.this.renderer != null) {
                MarkerOverlay.this.renderer.setRotation((int) MarkerOverlay.this.rotation);
            }
        }

        // The options copy is updated only when a renderer exists; the info window then re-reads
        // those options so its alpha follows the marker.
        @Override
        public final void setAlpha(float alpha) {
            MarkerOverlay.this.alpha = alpha;
            if (MarkerOverlay.this.renderer != null) {
                MarkerOverlay.this.renderer.setAlpha(MarkerOverlay.this.alpha);
                MarkerOverlay.this.options.alpha(MarkerOverlay.this.alpha);
            }
            if (MarkerOverlay.this.infoWindow != null) {
                MarkerOverlay.this.infoWindow.updateOptions(MarkerOverlay.this.options);
            }
        }

        // The renderer gets the new scale, and an info window is refreshed through the marker
        // object.
        @Override
        public final void setScale(float scaleX, float scaleY) {
            MarkerOverlay.this.scaleX = scaleX;
            MarkerOverlay.this.scaleY = scaleY;
            if (MarkerOverlay.this.renderer != null) {
                MarkerOverlay.this.renderer.setScale(MarkerOverlay.this.scaleX, MarkerOverlay.this.scaleY);
            }
            if (MarkerOverlay.this.infoWindow != null) {
                MarkerOverlay.this.marker.refreshInfoWindow();
            }
        }

        // Receives the animated point as latitude then longitude E6 values, and does nothing until
        // both a map context and a first position exist.
        @Override
        public final void setPosition(int y, int x) {
            if (MarkerOverlay.this.map != null && MarkerOverlay.this.position != null) {
                GeoPoint geoPoint = new GeoPoint(y, x);
                // 屏幕坐标模式
                if (MarkerOverlay.this.animating && MarkerOverlay.this.animationOrigin != null
                        && MarkerOverlay.this.map.host != null) {
                    // In pixel mode the map may have moved since startAnimation recorded
                    // animationOrigin. The geographic shift of the pixel point since then is added
                    // to the animated point, and the sum is projected back to screen coordinates,
                    // stored in position's latitude (y) and longitude (x). Example: origin
                    // latitude 30000000, pixel point now at 30000400, animated latitude 30100000
                    // gives 30100400 before projection.
                    GeoPoint animationTarget;
                    animationTarget = MarkerOverlay.this.map.host.renderEngine.projection.fromScreenLocation(
                            new DoublePoint(MarkerOverlay.this.pixelX, MarkerOverlay.this.pixelY));
                    int deltaY = animationTarget.getLatitudeE6() - MarkerOverlay.this.animationOrigin.getLatitudeE6();
                    int deltaX = animationTarget.getLongitudeE6() - MarkerOverlay.this.animationOrigin.getLongitudeE6();
                    animationTarget = new GeoPoint(geoPoint.getLatitudeE6() + deltaY, geoPoint.getLongitudeE6() + deltaX);
                    DoublePoint newOrigin = MarkerOverlay.this.map.host.renderEngine.projection.toScreenLocation(animationTarget);
                    MarkerOverlay.this.position.setLatitudeE6((int) newOrigin.y);
                    MarkerOverlay.this.position.setLongitudeE6((int) newOrigin.x);
                } else {
                    // Outside that case, position takes the animated point unchanged.
                    MarkerOverlay.this.position.setLatitudeE6(geoPoint.getLatitudeE6());
                    MarkerOverlay.this.position.setLongitudeE6(geoPoint.getLongitudeE6());
                }
                // Options, renderer and info window are each synced, so options.getPosition
                // matches what is drawn.
                if (MarkerOverlay.this.options != null) {
                    MarkerOverlay.this.options.position(GeoConverter.toLatLng(MarkerOverlay.this.position));
                }
                if (MarkerOverlay.this.renderer != null) {
                    MarkerOverlay.this.renderer.setPosition(MarkerOverlay.this.position);
                }
                if (MarkerOverlay.this.infoWindow != null) {
                    MarkerOverlay.this.infoWindow.setPosition(GeoConverter.toLatLng(MarkerOverlay.this.position));
                }
            }
        }

        // Ratio changes have no effect on a marker.
        @Override
        public final void setRatio(float ratio) {
        }
    };

    /**
     * Only stores the collaborators; nothing can be drawn until setOptions builds the renderer.
     */
    public MarkerOverlay(OverlayManager overlayManager, MapContext mapContext) {
        this.overlayManager = overlayManager;
        map = mapContext;
    }

    /***
     * 设置标注参数
     * <p>
     * options 标注参数
     */
    public final void setOptions(MarkerOptions options) {
        // Null options leave every field untouched.
        if (null == options) {
            return;
        }
        this.options = options;
        // On the first call these setters run before the renderer exists, so they only fill
        // fields; on later calls they also update the existing element.
        setPosition(GeoConverter.toGeoPoint(options.getPosition()));
        setAnchor(options.getAnchorU(), options.getAnchorV());
        setVisible(options.isVisible());
        setRotation(options.getRotation());
        setIcon(options.getIcon());
        setAlpha(options.getAlpha());
        setZIndex(options.getZIndex());
        setLevel(options.getLevel());
        indoorInfo = options.getIndoorInfo();
        tag = options.getTag();

        // The element is built once per overlay and only with a map context; a second setOptions
        // call keeps the old element and relies on the setters above.
        if (null == map || null == options || null != renderer) {
            return;
        }
        MapElementOptions elementOptions = new MapElementOptions();
        elementOptions.position = GeoConverter.toGeoPoint(options.getPosition());
        elementOptions.alpha = options.getAlpha();
        elementOptions.anchor(options.getAnchorU(), options.getAnchorV());
        // A random key is the fallback; it is replaced by the descriptor's formatter key, and when
        // getIcon() returns null the NullPointerException is caught and the random key stays.
        String iconKey = Math.random() + "";
        try {
            iconKey = options.getIcon().getFormater().key;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Without an icon descriptor the element starts with no bitmap; setIcon can give it one.
        MapElementOptions iconOptions = elementOptions.withIcon(iconKey, options.getIcon() == null ? null
                : new Bitmap[]{options.getIcon().getBitmap(map.resources)});
        // Rotation and z-index are truncated to whole numbers, so 12.7 becomes 12.
        iconOptions.rotation = (int) options.getRotation();
        iconOptions.flat = options.isFlat();
        iconOptions.zIndex = (int) options.getZIndex();
        iconOptions.pixelMode = pixelMode;
        iconOptions.avoidAnnotation = options.isAvoidAnnocation();
        iconOptions.clockwise = options.isClockwise();
        iconOptions.fastLoad = options.isFastLoad();
        iconOptions.level = options.getLevel();
        renderer = new MapElement(map.host.renderEngine.glContext, elementOptions);
    }

    /***
     * 设置图标
     * <p>
     * bitmapDescriptor 图标
     */
    public final void setIcon(BitmapDescriptor bitmapDescriptor) {
        // Without a map context the descriptor is ignored, since its bitmap is loaded from
        // map.resources.
        if (null == map || null == bitmapDescriptor) {
            return;
        }
        // A null formatter skips loading, though an info window is still refreshed below.
        IconFormatter iconFormatter = bitmapDescriptor.getFormater();
        if (null != iconFormatter && null != map) {
            Bitmap iconBmp = iconFormatter.getBitmap(map.resources);
            String iconKey = iconFormatter.key;
            // The formatter's key is stored even if the bitmap fails to load.
            synchronized (lock) {
                this.iconKey = iconKey;
            }
            if (null != iconBmp) {
                synchronized (lock) {
                    icon = iconBmp;
                    // With no formatter key the bitmap's toString becomes the key, so the renderer
                    // never receives a null key.
                    if (null == this.iconKey) {
                        this.iconKey = iconBmp.toString();
                    }
                    if (renderer != null) {
                        renderer.setIcon(this.iconKey, new Bitmap[]{icon});
                    }
                }
                synchronized (lock) {
                    if (null != icon && !icon.isRecycled()) {
                        iconLoaded = true;
                    }
                }
            }
        }
        if (null != infoWindow) {
            infoWindow.refresh();
        }
    }

    /**
     * 设置标注位置（屏幕坐标）
     */
    public final void setPosition(GeoPoint geoPoint) {
        // Null is ignored. The first call creates position as a copy, and later calls overwrite it
        // in place, so the caller's point is never kept and a GeoPoint from getPosition sees later
        // moves.
        if (null == geoPoint) {
            return;
        }
        if (null == position) {
            position = new GeoPoint(geoPoint.getLatitudeE6(), geoPoint.getLongitudeE6());
        } else {
            position.setLatitudeE6(geoPoint.getLatitudeE6());
            position.setLongitudeE6(geoPoint.getLongitudeE6());
        }
        if (renderer != null) {
            renderer.setPosition(position);
        }
        if (null != infoWindow) {
            infoWindow.setPosition(GeoConverter.toLatLng(position));
        }
    }

    /***
     * 设置标注优先级
     * <p>
     * level 标注优先级
     */
    @Override
    public final void setLevel(int level) {
        super.setLevel(level);
        if (renderer != null) {
            renderer.setLevel(level);
        }
        if (null != infoWindow) {
            infoWindow.setLevel(level);
        }
    }

    /**
     * 获取地理位置
     */
    public final GeoPoint getPosition() {
        // Returns the live object; changing it bypasses the renderer and info window.
        return position;
    }

    /***
     * 设置顺时针旋转角度
     * <p>
     * rotation 顺时针旋转角度
     */
    public final void setRotation(float rotation) {
        this.rotation = rotation;
        if (renderer != null) {
            // The float is kept for getRotation while the renderer gets it truncated to int.
            renderer.setRotation((int) this.rotation);
        }
    }

    /***
     * 设置锚点位置
     * <p>
     * anchorU 水平锚点
     * anchorV 垂直锚点
     */
    public final void setAnchor(float anchorU, float anchorV) {
        // Anchors are clamped to [0, 1], so (1.4, -0.2) becomes (1, 0); the info window is told so
        // it can place itself against the new anchor.
        if (anchorU > 1) {
            anchorU = 1;
        } else if (anchorU < 0) {
            anchorU = 0;
        }
        if (anchorV > 1) {
            anchorV = 1;
        } else if (anchorV < 0) {
            anchorV = 0;
        }

        this.anchorU = anchorU;
        this.anchorV = anchorV;

        if (renderer != null) {
            renderer.setAnchor(this.anchorU, this.anchorV);
        }
        if (null != infoWindow) {
            infoWindow.onAnchorChanged();
        }
    }

    @Override
    public final void draw(GL10 gl) {
        if (null == map) {
            return;
        }
        //不可见时移除绘制元素
        if (!isVisible()) {
            // While hidden, the marker is removed from rendering on every frame, which also drops
            // its info window; the renderer reference itself is kept.
            remove();
            return;
        }
        //同步实时位置
        if (null != map && followCenter) {
            // followCenter pins the marker to the map centre, copying it every frame.
            setPosition(map.getCenter());
        }
        //动画
        if (null != map) {
            if (null != animation) {
                // Advancing the animation fires the property callbacks above before the draw
                // below. animating is read from isRunning only after the step, so the position
                // callback sees the previous frame's state.
                animation.drawAnimation();
                animating = animation.isRunning();
                // 动画播放期间需要刷新底图
                if (animating) {
                    if (null != map.host) {
                        // Requesting another frame keeps draw, and so the animation, going until
                        // it stops.
                        map.host.renderEngine.requestRender();
                    }
                }
            }
        }
        if (map.host != null) {
            if (null != map.host.renderEngine.glContext) {
                if (null != renderer) {
                    // The element is drawn only when a GL context exists; a showing info window is
                    // drawn after it.
                    renderer.draw(gl);
                }
            }
            if (null != infoWindow && infoWindow.isShowing()) {
                infoWindow.draw(gl);
            }
        }
    }

    @Override
    public final boolean onTap(float screenX, float screenY) {
        // Returns false without a map, when not clickable, or before a renderer exists; otherwise
        // returns the renderer's hit result.
        if (null == map) {
            return false;
        } else if (!clickable) {
            return false;
        }
        if (null != renderer) {
            boolean result = renderer.onTap(screenX, screenY);
            if (result && markerClickListener != null)
                markerClickListener.onMarkerClick(marker);
            return result;
        }
        return false;
    }

    @Override
    public final boolean isVisible() {
        // A marker with indoor info shows only when its own flag is set and its floor matched the
        // current building; without indoor info only the flag counts.
        if (null != getIndoorInfo()) {
            return visible && indoorMatched;
        }
        return visible;
    }

    /***
     * 设置是否可见
     * <p>
     * visible 是否可见
     */
    @Override
    public final void setVisible(boolean visible) {
        // A redraw is requested so the next draw pass acts on the new flag.
        this.visible = visible;
        if (null != renderer) {
            renderer.visible = visible;
        }
        if (null != map && null != map.host) {
            map.host.renderEngine.requestRender();
        }
    }

    @Override
    public final void clear() {

    }

    /**
     * OverlayBase calls this after indoor changes; nothing is needed here because isVisible reads
     * indoorMatched on each draw.
     */
    @Override
    public final void update() {

    }

    @Override
    public final void remove() {
        // The info window is hidden, removed and dropped, so a later showInfoWindow builds a fresh
        // one.
        if (infoWindow != null) {
            infoWindow.setShowing(false);
            infoWindow.remove();
            infoWindow = null;
        }
        if (null != renderer) {
            renderer.remove();
        }
    }

    /***
     * 释放资源
     */
    @Override
    public final void release() {
        // Clearing map turns draw, onTap, setIcon and the info window methods into no-ops; the
        // renderer and info window are removed but their references stay.
        this.position = null;
        map = null;
        this.overlayManager = null;
        if (null != renderer) {
            renderer.remove();
        }
        if (null != infoWindow) {
            infoWindow.clear();
            infoWindow.remove();
        }
    }

    /***
     * 开始动画
     * <p>
     * <p>
     * 执行结果
     */
    public final boolean startAnimation() {
        // Returns false without a map context or animation, else the animation's own result.
        // Outside pixel mode the live position is the start; in pixel mode the point under pixelX,
        // pixelY is used and also kept as animationOrigin for the position callback.
        if (null != map && null != animation) {
            GeoPoint startPoint = position;
            if (pixelMode) {
                if (null != map.host) {
                    startPoint = map.host.
                            renderEngine.projection.fromScreenLocation(
                            new DoublePoint(pixelX, pixelY));
                    animationOrigin = new GeoPoint(startPoint);
                }
            }
            return animation.startAnimation(startPoint, endPosition);
        }
        return false;
    }

    public final Rect getScreenBounds() {
        // Falls back to an empty Rect, never null, when no renderer or map host is available.
        Rect hitBound = new Rect();
        if (null != renderer && null != map && null != map.host) {
            hitBound = renderer.getScreenBound(map.host.renderEngine.projection);
        }
        return hitBound;
    }

    @Override
    public final boolean supportsIndoor() {
        return true;
    }

    public final String getDescription() {
        // Null until setOptions has run.
        if (null == options) {
            return null;
        }
        return options.getContentDescription();
    }

    /***
     * 设置透明度
     * <p>
     * alpha 透明度
     */
    public final void setAlpha(float alpha) {
        // Unlike the animation callback, this neither writes back into options nor notifies the
        // info window.
        this.alpha = alpha;
        if (renderer != null) {
            renderer.setAlpha(this.alpha);
        }
    }

    @Override
    public final void setZIndex(float zIndex) {
        // The float is kept for the base class while the renderer gets it truncated to int.
        this.zIndex = zIndex;
        if (null != renderer) {
            renderer.setZIndex((int) zIndex);
        }
    }

    public final float getRotation() {
        return rotation;
    }

    public final void setPixelMode(boolean pixelMode) {
        this.pixelMode = pixelMode;
        if (null != renderer) {
            renderer.setPixelMode(pixelMode);
        }
    }

    public final void hideInfoWindow() {
        // The map's info window marker id is cleared and a redraw requested even if this marker
        // never had an info window; the hiding itself then runs under map.lock, which
        // showInfoWindow also holds.
        if (null == map) {
            return;
        }
        map.setInfoWindowMarkerId("");
        map.host.renderEngine.requestRender();
        synchronized (map.lock) {
            if (null == infoWindow) {
                return;
            }
            infoWindow.setShowing(false);
        }
    }

    public final void showInfoWindow() {
        // Options are needed to choose the kind of window. The first call builds a view-based or
        // text window per options.isViewInfowindow, and later calls refresh the existing one;
        // either way it is marked showing under map.lock.
        if (null == map || null == options) {
            return;
        }
        synchronized (map.lock) {
            if (null == infoWindow) {
                if (options.isViewInfowindow()) {
                    infoWindow = new ViewInfoWindow(overlayManager, marker);
                } else {
                    infoWindow = new TextInfoWindow(overlayManager, marker);
                }
            } else {
                infoWindow.refresh();
            }
            infoWindow.setShowing(true);
        }
    }

    @Override
    public final boolean isAuthMarker() {
        // True only when the tag's toString is exactly AUTH_MARKER; a null tag gives false.
        return null == tag ? false : "AUTH_MARKER".equals(tag.toString());
    }
}
