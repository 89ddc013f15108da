package com.calmedex.piprender.renderengine.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.opengl.GLES20;

import com.calmedex.piprender.renderengine.OffscreenFBOManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

// Filters made by the factory, run against a GLES20 that draws nothing but hands out ids and notes
// each draw call: which program, into which frame buffer, from which textures, with which uniforms.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = RenderFilterChainTest.RecordingGLES20.class)
public class RenderFilterChainTest {
    /**
     * A texture id the fake hands out only after 999 others, so it stands apart from generated
     * ids.
     */
    static final int SRC = 1000;

    static class Draw {
        String program;
        int frameBuffer;
        int tex0, tex1;
        Map<String, Number> uniforms;
    }

    @Implements(GLES20.class)
    public static class RecordingGLES20 {
        /**
         * One counter serves textures, buffers, shaders, programs and uniform locations, so ids
         * never collide across kinds. It is never reset, so tests compare ids by relation, never
         * by value.
         */
        static int ids = 1;
        static Map<Integer, String> sources = new HashMap<Integer, String>();
        static Map<Integer, String> programs = new HashMap<Integer, String>();
        static Map<Integer, String> uniformNames = new HashMap<Integer, String>();
        static Map<Integer, Integer> fboTextures = new HashMap<Integer, Integer>();
        static List<String> problems = new ArrayList<String>();
        static List<Draw> draws = new ArrayList<Draw>();
        static Map<String, Number> uniforms = new HashMap<String, Number>();
        static int program, frameBuffer, unit;
        static int[] units = new int[2];

        @Implementation
        protected static void glGenTextures(int n, int[] a, int off) { a[off] = ids++; }
        @Implementation
        protected static void glGenFramebuffers(int n, int[] a, int off) { a[off] = ids++; }
        @Implementation
        protected static void glFramebufferTexture2D(int t, int att, int tt, int tex, int level) { fboTextures.put(frameBuffer, tex); }
        @Implementation
        protected static int glCreateShader(int type) { return ids++; }
        /**
         * A program starts as an empty string and gathers each attached shader's source. Names and
         * uniforms are looked up in the combined text.
         */
        @Implementation
        protected static int glCreateProgram() { programs.put(ids, ""); return ids++; }
        @Implementation
        protected static void glShaderSource(int shader, String source) { sources.put(shader, source); }
        @Implementation
        protected static void glAttachShader(int p, int shader) {
            if (!sources.containsKey(shader)) problems.add("no shader source attached to a program");
            programs.put(p, programs.get(p) + sources.get(shader));
        }
        @Implementation
        protected static void glGetShaderiv(int s, int name, int[] a, int off) { a[off] = 1; }
        @Implementation
        protected static void glGetProgramiv(int p, int name, int[] a, int off) { a[off] = 1; }
        @Implementation
        protected static int glGetUniformLocation(int p, String name) {
            // The declaration must read "uniform <one word type> <name>;". A qualifier or an array
            // size before the semicolon will not match.
            if (!Pattern.compile("uniform \\w+ " + name + ";").matcher(programs.get(p)).find()) {
                problems.add(name(p) + " lacks uniform " + name);
            }
            uniformNames.put(ids, name);
            return ids++;
        }
        @Implementation
        protected static void glBindFramebuffer(int t, int fb) { frameBuffer = fb; }
        /**
         * Only units 0 and 1 are tracked, since units has two slots.
         */
        @Implementation
        protected static void glActiveTexture(int u) { unit = u - GLES20.GL_TEXTURE0; }
        @Implementation
        protected static void glBindTexture(int t, int tex) { units[unit] = tex; }
        /**
         * Each program use starts a new map. A Draw keeps that same map, so uniforms set after the
         * draw, before the next glUseProgram, show up in it too.
         */
        @Implementation
        protected static void glUseProgram(int p) { program = p; uniforms = new HashMap<String, Number>(); }
        @Implementation
        protected static void glUniform1f(int loc, float v) { uniforms.put(uniformNames.get(loc), v); }
        @Implementation
        protected static void glUniform1i(int loc, int v) { uniforms.put(uniformNames.get(loc), v); }
        @Implementation
        protected static void glDrawArrays(int mode, int first, int count) {
            Draw d = new Draw();
            d.program = name(program);
            d.frameBuffer = frameBuffer;
            d.tex0 = units[0];
            d.tex1 = units[1];
            d.uniforms = uniforms;
            draws.add(d);
        }

        // the fragment shaders start with "// <filter name>:"
        static String name(int p) {
            // Returns "?" when no shader carries the "// name:" tag.
            Matcher m = Pattern.compile("// (\\w+):").matcher(programs.get(p));
            return m.find() ? m.group(1) : "?";
        }
    }

    private Context context;
    private OffscreenFBOManager ofm;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Only problems and draws are cleared. The id counter and the maps carry over between
        // tests.
        RecordingGLES20.problems.clear();
        RecordingGLES20.draws.clear();
        ofm = new OffscreenFBOManager();
        // The 8×6 size set here is what the width and height uniforms report below.
        ofm.setTextureSize(8, 6);
    }

    private IImageFilter create(ImageFilterFactory.TYPE type, HashMap<String, Object> parameters) {
        IImageFilter filter = ImageFilterFactory.createImageFilter(context, type, parameters);
        filter.setOffscreenManager(ofm);
        filter.setSize(8, 6);
        return filter;
    }

    private Draw draw(int i) {
        return RecordingGLES20.draws.get(i);
    }

    private int texOf(int frameBuffer) {
        return RecordingGLES20.fboTextures.get(frameBuffer);
    }

    @Test
    public void everyFilterFindsItsShaderAndTheUniformsItLooksUp() {
        for (ImageFilterFactory.TYPE type : ImageFilterFactory.TYPE.values()) {
            // A null parameter map must still render with defaults.
            create(type, null).render(SRC);
        }
        assertEquals(new ArrayList<String>(), RecordingGLES20.problems);
        // More draws than types, because filter groups draw more than once.
        assertTrue(RecordingGLES20.draws.size() > ImageFilterFactory.TYPE.values().length);
        for (Draw d : RecordingGLES20.draws) {
            assertNotEquals("?", d.program);
        }
    }

    @Test
    public void assetTexturesSetByTheSettersAreLoadedWithNoParameterMap() {
        CheapBloomImageFilter bloom = new CheapBloomImageFilter();
        bloom.setParameters("filter/blur.png");
        ColorLookupImageFilter lookup = new ColorLookupImageFilter();
        lookup.setParameters("filter/lookup.png");
        FrostedGlassImageFilter glass = new FrostedGlassImageFilter();
        glass.setParameters("filter/noise.png", 4.0f, 4.0f, 10.0f);
        BaseImageFilter[] filters = {bloom, lookup, glass};
        for (int i = 0; i < filters.length; i++) {
            // A null map must not stop the textures given to the setters from loading. A nonzero
            // tex1 shows a second texture bound.
            filters[i].initialize(context, null);
            filters[i].render(SRC);
            assertNotEquals(filters[i].getName(), 0, draw(i).tex1);
        }
    }

    @Test
    public void theSameTextureSizeAgainKeepsTheOffscreenBuffers() {
        // Setting the same size again must keep the frame buffer handed out for SRC.
        int frame = ofm.getAvailableFrameIdByTextureId(SRC);
        ofm.setTextureSize(8, 6);
        assertEquals(frame, ofm.getAvailableFrameIdByTextureId(SRC));
    }

    @Test
    public void gaussianGroupRunsBothPassesThroughThePingPongBuffers() {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("blurSize", 3.0f);
        IImageFilter blur = create(ImageFilterFactory.TYPE.GAUSSIANBLUR, parameters);

        int out = blur.renderOffscreen(SRC);

        assertEquals(2, RecordingGLES20.draws.size());
        Draw hor = draw(0), ver = draw(1);
        assertEquals("gaussianblurh", hor.program);
        assertEquals(SRC, hor.tex0);
        assertEquals(3.0f, hor.uniforms.get("blurSize"));
        // Width and height come from setSize as floats, 8 and 6.
        assertEquals(8.0f, hor.uniforms.get("width"));
        assertEquals(6.0f, hor.uniforms.get("height"));
        assertEquals("gaussianblurv", ver.program);
        assertEquals(texOf(hor.frameBuffer), ver.tex0);
        assertNotEquals(hor.frameBuffer, ver.frameBuffer);
        assertEquals(texOf(ver.frameBuffer), out);
        // The manager maps the output texture back to the frame buffer that holds it.
        assertEquals(ver.frameBuffer, ofm.getRelatedFrameIdByTextureId(out));

        // to a caller's buffer: the group's simple filter copies the result there
        blur.renderInBuffer(77, SRC);
        assertEquals("simple", draw(4).program);
        assertEquals(77, draw(4).frameBuffer);
        assertEquals(out, draw(4).tex0);
    }

    @Test
    public void selectiveBlurPassesGetThresholdAndTexelOffsetsFromTheSize() {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("threshold", 0.2f);
        parameters.put("blurSize", 2.0f);
        create(ImageFilterFactory.TYPE.SELECTIVEBLUR, parameters).renderOffscreen(SRC);

        Draw hor = draw(0), ver = draw(1);
        assertEquals("selectiveblur", hor.program);
        assertEquals(0.2f, hor.uniforms.get("threshold"));
        // Horizontal pass: blurSize / width = 2 / 8 = 0.25, with no vertical offset. The vertical
        // pass uses 2 / 6.
        assertEquals(0.25f, hor.uniforms.get("texelWidthOffset"));
        assertEquals(0.0f, hor.uniforms.get("texelHeightOffset"));
        assertEquals(0.0f, ver.uniforms.get("texelWidthOffset"));
        assertEquals(2.0f / 6.0f, ver.uniforms.get("texelHeightOffset"));
        assertEquals(texOf(hor.frameBuffer), ver.tex0);
    }

    @Test
    public void autumnLightensTheLookupResultWithTheOriginal() {
        create(ImageFilterFactory.TYPE.AUTUMN, null).renderInBuffer(77, SRC);

        Draw lookup = draw(0), blend = draw(1);
        assertEquals("ColorLookup", lookup.program);
        assertEquals(SRC, lookup.tex0);
        assertEquals("ExBlend", blend.program);
        assertEquals(77, blend.frameBuffer);
        // blendSrcLocation 1: the input is the base, the original the layer
        assertEquals(texOf(lookup.frameBuffer), blend.tex0);
        assertEquals(SRC, blend.tex1);
        // The blend mode is passed as the enum ordinal, so reordering BlendMode changes what the
        // shader receives.
        assertEquals(BlendMode.LIGHTEN.ordinal(), blend.uniforms.get("blendMode"));
    }

    @Test
    public void sketchDodgesTheErodedNegativeOntoTheGreyCopy() {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("kSize", 1);
        // offscreen: its target is the buffer that holds the erode result, so that is copied first
        int out = create(ImageFilterFactory.TYPE.SKETCH1, parameters).renderOffscreen(SRC);

        // Grey, its copy, negative, erode, copy of the erode result, blend: six draws in this
        // order.
        String[] programs = {"Desaturation", "simple", "Invert", "Erode", "simple", "ExBlend"};
        assertEquals(programs.length, RecordingGLES20.draws.size());
        for (int i = 0; i < programs.length; i++) {
            assertEquals(programs[i], draw(i).program);
        }
        Draw grey = draw(1), erode = draw(3), copy = draw(4), blend = draw(5);
        assertEquals(1, erode.uniforms.get("kSize"));
        assertEquals(texOf(erode.frameBuffer), copy.tex0);
        assertEquals(erode.frameBuffer, blend.frameBuffer);
        // blendSrcLocation 0: the grey copy is the base, the negative the layer
        assertEquals(texOf(grey.frameBuffer), blend.tex0);
        assertEquals(texOf(copy.frameBuffer), blend.tex1);
        assertEquals(BlendMode.COLORDODGE.ordinal(), blend.uniforms.get("blendMode"));
        // The returned texture is the blend target's, which is the erode buffer.
        assertEquals(texOf(blend.frameBuffer), out);
    }
}
