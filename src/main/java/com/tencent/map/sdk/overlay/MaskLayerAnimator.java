/*
 * Fades a full-screen coloured mask layer in the native renderer in and out. startFadeIn splits
 * the ARGB colour from the options into an inner FadeAnimator. Its Handler steps the alpha on
 * timed messages and calls updateMask, which creates the native layer on first use and then sends
 * its transparency. fadeOut either animates back to zero and afterwards removes the layer and
 * clears all references, or does both at once when no positive duration is given. After clear the
 * context is gone, so updateMask and removeLayer do nothing.
 */
package com.tencent.map.sdk.overlay;

import android.os.Handler;
import android.os.Message;

import com.tencent.map.sdk.engine.jni.models.MaskLayer;
import com.tencent.tencentmap.mapsdk.maps.model.MaskLayerOptions;

public final class MaskLayerAnimator {
    private MapContext context = null;
    private FadeAnimator fader = null;
    private MaskLayerOptions options = null;

    /**
     * Native id of the mask layer; zero or below means none exists, so the next updateMask creates
     * one, and removeLayer sets it to -1.
     */
    private int layerId = 0;

    public boolean started = false;

    public MaskLayerAnimator(MapContext context, MaskLayerOptions options) {
        this.context = context;
        this.options = options;
    }

    /**
     * Returns false without options. The animator, and so the colour, is made only once; a repeat
     * call restarts from alpha 0 up to the colour's alpha over the options' duration. FadeAnimator
     * builds its Handler when constructed, so the first call must come from a thread with a
     * Looper.
     */
    public final boolean startFadeIn() {
        if (options == null) {
            return false;
        }

        int color = options.getColor();
        if (fader == null) {
            // Channels come from ARGB order: 0x80FF0000 gives red 255, green 0, blue 0 and alpha
            // 128.
            fader = new FadeAnimator((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, (color >> 24) & 0xFF);
        }

        fader.fadeOut = false;
        fader.animate(0.0f, fader.alpha, options.getAnimationDuration());
        return true;
    }

    public final void fadeOut(long duration) {
        // A positive duration with an animator fades from the current alpha to 0 and leaves
        // removal to the last handler step; otherwise pending steps are dropped and the layer is
        // removed and cleared at once.
        if (duration > 0 && fader != null) {
            fader.fadeOut = true;
            fader.animate(fader.currentAlpha, 0.0f, duration);
        } else {
            if (fader != null) {
                fader.cancelPending();
            }
            removeLayer();
            clear();
        }
    }

    public final void clear() {
        // After this, startFadeIn returns false because options is null.
        fader = null;
        context = null;
        options = null;
    }

    public final void removeLayer() {
        if (context != null) {
            OverlayHost overlayHost = context.host;
            if (overlayHost.renderEngine.nativeRenderer != null) {
                NativeRenderer nativeRenderer = overlayHost.renderEngine.nativeRenderer;
                // The native call runs under the renderer's lock and only while its handle is
                // non-zero; the finally block unlocks even if removal throws.
                try {
                    nativeRenderer.lock();
                    if (0 != nativeRenderer.handle) {
                        nativeRenderer.jni.nativeRemoveMaskLayer(nativeRenderer.handle, layerId);
                    }
                } finally {
                    nativeRenderer.unlock();
                }
            }
            context.host.renderEngine.requestRender();
            layerId = -1;
        }
    }

    /***
     * 按给定颜色创建遮罩层（如尚未创建），并更新其透明度
     */
    private void updateMask(float red, float green, float blue, float alpha) {
        if (context != null) {
            // The layer is created once, with its colour alpha fixed at 255; the visible strength
            // is set afterwards through transparency.
            if (layerId <= 0) {
                int redValue = (int) (red * 255.0F);
                int greenValue = (int) (green * 255.0F);
                int blueValue = (int) (blue * 255.0F);
                if (options != null) {
                    float zIndex = options.getZIndex();
                    RenderEngine renderEngine = context.host.renderEngine;
                    NativeRenderer nativeRenderer = renderEngine.nativeRenderer;
                    int newLayerId = -1;
                    if (nativeRenderer != null) {
                        if (redValue < 0) {
                            redValue = 0;
                        }
                        if (redValue > 255) {
                            redValue = 255;
                        }
                        if (greenValue < 0) {
                            greenValue = 0;
                        }
                        if (greenValue > 255) {
                            greenValue = 255;
                        }
                        if (blueValue < 0) {
                            blueValue = 0;
                        }
                        if (blueValue > 255) {
                            blueValue = 255;
                        }
                        MaskLayer maskLayer = new MaskLayer();
                        maskLayer.color = new int[]{redValue, greenValue, blueValue, 255};
                        if (renderEngine.screenRect != null) {
                            // Without a known screen rectangle the layer's size stays at
                            // MaskLayer's defaults.
                            maskLayer.width = renderEngine.screenRect.width();
                            maskLayer.height = renderEngine.screenRect.height();
                        }
                        maskLayer.zIndex = zIndex;
                        maskLayer.layer = -1;
                        newLayerId = renderEngine.nativeRenderer.addMaskLayer(maskLayer);
                    }
                    layerId = newLayerId;
                    context.refresh();
                }
            }
            RenderEngine renderEngine = context.host.renderEngine;
            int alphaValue = (int) (alpha * 255.0F);
            if (renderEngine.nativeRenderer != null) {
                if (alphaValue < 0) {
                    alphaValue = 0;
                }
                // 底层接收的是透明程度，且不能为0
                int transparency = 255 - (alphaValue > 255 ? 255 : alphaValue);
                if (transparency == 0) {
                    transparency = 1;
                }
                NativeRenderer nativeRenderer = renderEngine.nativeRenderer;
                try {
                    nativeRenderer.lock();
                    if (0 != nativeRenderer.handle) {
                        nativeRenderer.jni.nativeUpdateMaskLayer(nativeRenderer.handle, layerId, transparency);
                    }
                } finally {
                    nativeRenderer.unlock();
                }
            }
            context.host.renderEngine.requestRender();
        }
    }

    final class FadeAnimator {
        private int layer = -1;
        float red = 0.0f, green = 0.0f, blue = 0.0f, alpha = 0.0f;
        int stepCount = 1;
        int stepDelay = 0;
        float stepSize = 0.0f;
        float currentAlpha = 0.0f;
        int currentStep = 0;
        boolean fadeOut = false;
        Handler handler = new Handler() {
            @Override
            public final void handleMessage(Message message) {
                // Each message adds one step before drawing, so the first drawn value is the start
                // plus one step. Until stepCount messages have run another is queued after
                // stepDelay ms; after the last, a fade-out removes the layer and clears, while a
                // fade-in redraws at exactly the target alpha.
                FadeAnimator.this.currentAlpha += stepSize;
                updateMask(red, green, blue, currentAlpha);
                if (currentStep++ < stepCount - 1)
                    handler.sendEmptyMessageDelayed(0, stepDelay);
                else if (fadeOut) {
                    removeLayer();
                    // With the handler gone, any later animate call returns at once.
                    handler = null;
                    clear();
                } else {
                    updateMask(red, green, blue, alpha);
                }
            }
        };

        /**
         * Each channel is clamped to 0–255 and stored as a fraction, so 128 becomes about 0.502.
         */
        FadeAnimator(int red, int green, int blue, int alpha) {
            if (red < 0) {
                red = 0;
            }

            if (red > 255) {
                red = 255;
            }

            if (green < 0) {
                green = 0;
            }

            if (green > 255) {
                green = 255;
            }

            if (blue < 0) {
                blue = 0;
            }

            if (blue > 255) {
                blue = 255;
            }

            if (alpha < 0) {
                alpha = 0;
            }

            if (alpha > 255) {
                alpha = 255;
            }

            this.red = red / 255.0F;
            this.green = green / 255.0F;
            this.blue = blue / 255.0F;
            this.alpha = alpha / 255.0F;
            this.layer = -1;
        }

        final void cancelPending() {
            if (handler != null) {
                handler.removeMessages(0);
            }
        }

        final void animate(float startAlpha, float endAlpha, long animDur) {
            if (handler == null) {
                return;
            }

            // Pending steps are cancelled first, so two animations never interleave on this
            // handler.
            cancelPending();
            if (startAlpha < 0.0F) {
                startAlpha = 0.0F;
            }

            if (startAlpha > 1.0F) {
                startAlpha = 1.0F;
            }

            if (endAlpha < 0.0F) {
                endAlpha = 0.0F;
            }

            if (endAlpha > 1.0F) {
                endAlpha = 1.0F;
            }

            if (animDur < 0L) {
                animDur = 0L;
            }

            stepCount = 1;
            if (animDur > 0L) {
                // Steps are 50 per whole second of duration: 2000 ms gives 100 steps of 20 ms; a
                // result of 0 is raised to 1 below, giving a single step.
                stepCount = (int) (animDur / 1000L * 50L);
            }

            if (stepCount == 0) {
                stepCount = 1;
            }

            stepDelay = (int) (animDur / stepCount);
            // Fading 0 to 0.5 over 100 steps adds 0.005 per step.
            stepSize = (endAlpha - startAlpha) / stepCount;
            currentAlpha = startAlpha;
            currentStep = 0;
            handler.sendEmptyMessage(0);
        }
    }
}
