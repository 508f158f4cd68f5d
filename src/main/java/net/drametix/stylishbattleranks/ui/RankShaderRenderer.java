/*
 * Draws a rank texture as one quad through the shader program named by SHADER_NAME, animated by a
 * time value, a smoothed bass level and a decaying pulse. render is the entry point: it builds the
 * shader on first use, advances the animation from the BattleMusicDebug snapshot and the current
 * rank, then sets uniforms and draws. All state is static and carried across frames, so each
 * successful render call moves the animation one step. After any exception rendering stays off
 * until reset() clears the failure flag.
 */
package net.drametix.stylishbattleranks.ui;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_280;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_757;
import net.drametix.stylishbattleranks.StylishBattleRanks;
import net.drametix.stylishbattleranks.sound.BattleMusicDebug;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

public final class RankShaderRenderer {

    private static final String SHADER_NAME = "stylishbattleranks:rank_distort";
    /**
     * Fraction of the gap to the target bass closed per frame: from 0 toward rank S (0.56) the
     * level goes 0.157, then 0.270.
     */
    private static final float BASS_SMOOTHING = 0.28F;
    private static final float RAMP_DECAY = 0.80F;
    private static final float FALLBACK_TIME_STEP = 0.025F;
    private static final float MUSIC_ENERGY_GAIN = 2.1F;
    private static final float MUSIC_ENERGY_CURVE = 0.72F;
    private static final float MUSIC_PULSE_GAIN = 2.45F;
    private static final float MUSIC_SCALE_ENERGY = 0.035F;
    private static final float MUSIC_SCALE_PULSE = 0.060F;

    @Nullable
    private static class_280 shader;
    private static boolean shaderFailed;
    /**
     * Frame-to-frame animation state shared by updateAnimation and drawRank.
     */
    private static float time;
    private static float bassLevel;
    private static float rampPulse;
    /**
     * Starts as "NOTHING" so the first real rank seen counts as a change and fires a pulse.
     */
    private static String lastRank = "NOTHING";

    private RankShaderRenderer() {
    }

    /**
     * Unlike resetAnimation, this also closes the shader, clears the failure latch so the next
     * render tries to build it again, and restarts time at zero.
     */
    public static void reset() {
        closeShader();
        shaderFailed = false;
        time = 0.0F;
        bassLevel = 0.0F;
        rampPulse = 0.0F;
        lastRank = "NOTHING";
    }

    /**
     * Keeps the shader and the time value and only clears motion, so the next non-"NOTHING" rank
     * fires a fresh pulse.
     */
    public static void resetAnimation() {
        bassLevel = 0.0F;
        rampPulse = 0.0F;
        lastRank = "NOTHING";
    }

    public static boolean render(
            class_2960 rankTexture,
            int x,
            int y,
            int width,
            int height,
            float tickDelta,
            String currentRank
    ) {
        // Once latched, every call returns false without touching GL state until reset() runs.
        if (shaderFailed) {
            return false;
        }

        try {
            ensureShader();
            if (shader == null) {
                return false;
            }

            updateAnimation(currentRank, tickDelta);
            drawRank(rankTexture, x, y, width, height);
            return true;
        } catch (Exception exception) {
            shaderFailed = true;
            closeShader();
            StylishBattleRanks.LOGGER.error("Failed to render rank shader", exception);
            return false;
        }
    }

    /**
     * The shader is created once and reused; a constructor exception reaches render's catch and
     * latches the failure.
     */
    private static void ensureShader() throws Exception {
        if (shader == null) {
            shader = new class_280(class_310.method_1551().method_1478(), SHADER_NAME);
        }
    }

    private static void updateAnimation(String currentRank, float tickDelta) {
        BattleMusicDebug.Snapshot musicSnapshot = BattleMusicDebug.snapshot();

        // Follow the music clock while it plays, otherwise advance by frame time
        if (musicSnapshot.active() && !musicSnapshot.paused()) {
            time = musicSnapshot.musicTime();
        } else {
            // The 0.001 floor keeps the animation moving when tickDelta is 0; at tickDelta 1.0
            // time gains 0.025 per frame.
            time += Math.max(0.001F, tickDelta * FALLBACK_TIME_STEP);
        }

        float targetBass = musicSnapshot.active()
                ? amplify(musicSnapshot.musicEnergy(), MUSIC_ENERGY_GAIN, MUSIC_ENERGY_CURVE)
                : rankBass(currentRank);
        bassLevel += (targetBass - bassLevel) * BASS_SMOOTHING;

        if (musicSnapshot.active()) {
            rampPulse = Math.max(
                    clamp01(musicSnapshot.musicPulse() * MUSIC_PULSE_GAIN),
                    rampPulse * RAMP_DECAY
            );
        }

        // A new rank triggers a full pulse
        if (!currentRank.equals(lastRank) && !"NOTHING".equals(currentRank)) {
            rampPulse = 1.0F;
        }

        // After a rank change the pulse is 0.8 on that same frame, then 0.64, 0.512 and so on,
        // reaching zero on the 31st call since 0.8^31 is below 0.001.
        rampPulse *= RAMP_DECAY;
        if (rampPulse < 0.001F) {
            rampPulse = 0.0F;
        }

        lastRank = currentRank;
    }

    private static void drawRank(class_2960 rankTexture, int x, int y, int width, int height) {
        class_310 minecraft = class_310.method_1551();
        int guiWidth = minecraft.method_22683().method_4486();
        int guiHeight = minecraft.method_22683().method_4502();
        int textureId = minecraft.method_1531().method_4619(rankTexture).method_4624();
        // Scale the quad around its centre with bass and pulse
        float musicLift = 1.0F + bassLevel * MUSIC_SCALE_ENERGY + rampPulse * MUSIC_SCALE_PULSE;
        int drawWidth = Math.max(1, Math.round(width * musicLift));
        int drawHeight = Math.max(1, Math.round(height * musicLift));
        // Integer division centres the growth: with width 64, bass 0.5 and pulse 0.8 the lift is
        // about 1.066, drawWidth is 68 and drawX is x - 2; an odd difference leaves one extra
        // pixel on the right.
        int drawX = x - (drawWidth - width) / 2;
        int drawY = y - (drawHeight - height) / 2;

        shader.method_1269("DiffuseSampler", () -> textureId);

        // The orthographic matrix maps GUI pixels with the origin at top left and y growing
        // downward, since bottom is height and top is 0.
        setMatrixUniform("ProjMat", createOrthoMatrix(guiWidth, guiHeight));
        setVec2Uniform("OutSize", drawWidth, drawHeight);
        setVec2Uniform("Offset", drawX, drawY);
        setFloatUniform("Time", time);
        setFloatUniform("uBass", bassLevel);
        setFloatUniform("uRamp", rampPulse);

        // All uniforms and render state are set before method_1277, and the quad is drawn between
        // it and method_1273; cull and blend are put back afterwards.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        shader.method_1277();

        drawQuad(drawWidth, drawHeight);

        shader.method_1273();
        RenderSystem.setShader(class_757::method_34542);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    /**
     * The vertices span only 0..width and 0..height with an identity pose; the screen position
     * reaches the shader only through the Offset uniform set in drawRank.
     */
    private static void drawQuad(int width, int height) {
        Matrix4f pose = new Matrix4f();
        class_287 builder = class_289.method_1348().method_1349();
        builder.method_1328(class_293.class_5596.field_27382, class_290.field_1592);
        builder.method_22918(pose, 0.0F, height, 0.0F).method_1344();
        builder.method_22918(pose, width, height, 0.0F).method_1344();
        builder.method_22918(pose, width, 0.0F, 0.0F).method_1344();
        builder.method_22918(pose, 0.0F, 0.0F, 0.0F).method_1344();
        class_286.method_43437(builder.method_1326());
    }

    /**
     * Each setter skips names the shader does not declare, so a missing uniform is ignored instead
     * of throwing.
     */
    private static void setFloatUniform(String name, float value) {
        if (shader != null && shader.method_1271(name) != null) {
            shader.method_1271(name).method_1251(value);
        }
    }

    private static void setVec2Uniform(String name, float first, float second) {
        if (shader != null && shader.method_1271(name) != null) {
            shader.method_1271(name).method_1255(first, second);
        }
    }

    private static void setMatrixUniform(String name, Matrix4f matrix) {
        if (shader != null && shader.method_1271(name) != null) {
            shader.method_1271(name).method_1250(matrix);
        }
    }

    private static Matrix4f createOrthoMatrix(int width, int height) {
        return new Matrix4f().setOrtho(0.0F, width, height, 0.0F, 0.1F, 1000.0F);
    }

    /**
     * Any other string, "NOTHING" included, gives 0, so the bass eases back to zero with no rank
     * shown.
     */
    private static float rankBass(String rank) {
        return switch (rank) {
            case "D" -> 0.18F;
            case "C" -> 0.26F;
            case "B" -> 0.34F;
            case "A" -> 0.44F;
            case "S" -> 0.56F;
            case "SS" -> 0.68F;
            case "SSS" -> 0.82F;
            default -> 0.0F;
        };
    }

    private static float clamp01(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }

    /**
     * A curve below 1 lifts low values: energy 0.3 becomes 0.63 after the gain, and 0.63^0.72 is
     * about 0.72.
     */
    private static float amplify(float value, float gain, float curve) {
        float amplified = clamp01(value * gain);
        return clamp01((float) Math.pow(amplified, curve));
    }

    private static void closeShader() {
        if (shader != null) {
            shader.close();
            shader = null;
        }
    }
}
