/*
 * Copies a 2D texture into an offscreen RGBA texture the size of the output surface and returns
 * that texture's id. initialize must come first to link the program; then updateSurfaceSize
 * allocates the framebuffer and its texture, and may be called again on a resize; only after that
 * does drawFrame draw into something. The methods share the program, the framebuffer and texture
 * ids and the size, and each issues GL calls, so they need the current GL context.
 */
package com.valsavik.oliver.gles;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Offscreen framebuffer that the streaming SDK's frames pass through: each 2D camera texture is
 * drawn into a texture of the surface's size, whose id goes back to the SDK. Runs on the SDK's GL
 * thread.
 */
public class FBO {
    /**
     * The quad's corners double as texture coordinates through *0.5+0.5, so corner (-1,-1) samples
     * (0,0) and (1,1) samples (1,1), and the whole source texture covers the output.
     */
    private static final String VERTEX_SHADER =
            "attribute vec2 aPosition;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    vTexCoord = aPosition * 0.5 + 0.5;\n"
            + "    gl_Position = vec4(aPosition, 0.0, 1.0);\n"
            + "}\n";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "uniform sampler2D uTexture;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(uTexture, vTexCoord);\n"
            + "}\n";
    // A full-screen quad as a triangle strip.
    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};

    /**
     * Eight floats at four bytes each make a 32-byte direct buffer in native order, since GL reads
     * client-side vertex data as raw memory; put leaves its position at 8.
     */
    private FloatBuffer mVertices = ByteBuffer.allocateDirect(VERTICES.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer().put(VERTICES);
    private int mProgram;
    private int mPositionLoc;
    private int mTextureLoc;
    private int mFramebufferId;
    private int mTextureId;
    private int mWidth;
    private int mHeight;

    public void initialize(Context context) {
        mProgram = GLES20.glCreateProgram();
        attachShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        attachShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        GLES20.glLinkProgram(mProgram);
        mPositionLoc = GLES20.glGetAttribLocation(mProgram, "aPosition");
        // Locations are queried after linking, since the link is what assigns them.
        mTextureLoc = GLES20.glGetUniformLocation(mProgram, "uTexture");
    }

    public void updateSurfaceSize(int w, int h) {
        // Frees the earlier framebuffer and texture first, so a resize does not leave them
        // allocated.
        deleteFramebuffer();
        mWidth = w;
        mHeight = h;
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        mTextureId = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
        // Null data allocates storage without filling it; at 640x480 RGBA that is 640*480*4 =
        // 1,228,800 bytes.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, w, h, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Clamping and a non-mipmap filter keep a texture of any size, power of two or not,
        // complete under OpenGL ES 2.0.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glGenFramebuffers(1, ids, 0);
        mFramebufferId = ids[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, mTextureId, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * Draws texId into the framebuffer and returns the framebuffer's texture id.
     */
    public int drawFrame(int texId, int texWidth, int texHeight) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebufferId);
        // The quad fills this viewport, so the source is scaled to the framebuffer's size, for
        // example a 1280x720 frame into a 640x480 texture.
        GLES20.glViewport(0, 0, mWidth, mHeight);
        GLES20.glUseProgram(mProgram);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
        GLES20.glUniform1i(mTextureLoc, 0);
        // Rewinds the position that put left at 8; otherwise the attribute pointer would start
        // past the last vertex.
        mVertices.position(0);
        GLES20.glVertexAttribPointer(mPositionLoc, 2, GLES20.GL_FLOAT, false, 0, mVertices);
        GLES20.glEnableVertexAttribArray(mPositionLoc);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(mPositionLoc);
        // Rebinding the default framebuffer means GL calls made after drawFrame on the same
        // context do not draw into this texture.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return mTextureId;
    }

    public void release() {
        deleteFramebuffer();
        GLES20.glDeleteProgram(mProgram);
        mProgram = 0;
    }

    private void deleteFramebuffer() {
        // An id of 0 means nothing is allocated, so a call before updateSurfaceSize, or a second
        // call, deletes nothing.
        if (mFramebufferId != 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{mFramebufferId}, 0);
            GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
            mFramebufferId = 0;
            mTextureId = 0;
        }
    }

    private void attachShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        GLES20.glAttachShader(mProgram, shader);
        // Only flagged while attached: it goes with the program.
        GLES20.glDeleteShader(shader);
    }
}
