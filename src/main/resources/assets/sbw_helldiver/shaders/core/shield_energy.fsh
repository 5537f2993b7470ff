#version 150
uniform vec4 ColorModulator;
in vec4 vertexColor;
in vec2 texCoord0;
out vec4 fragColor;
uniform float ShieldRadius;
uniform float Strength;
uniform float EffectTime;
uniform float BreakFlash;
uniform float EffectMode;
uniform vec3 ViewVector;
uniform vec4 Hit0, Hit1, Hit2, Hit3, Hit4, Hit5, Hit6, Hit7;
#ifdef SBW_ENERGY_POST
// 0 behind the scene, 1 from 0.8 blocks before it; ViewProjection is projection x rotation.
uniform sampler2D SceneDepth;
uniform vec2 Viewport;
uniform mat4 ViewProjection;
float softness() {
    float ndc = texture(SceneDepth, gl_FragCoord.xy / Viewport).r * 2.0 - 1.0;
    vec3 depthRow = vec3(ViewProjection[0][2], ViewProjection[1][2], ViewProjection[2][2]);
    vec3 wRow = vec3(ViewProjection[0][3], ViewProjection[1][3], ViewProjection[2][3]);
    float scene = ViewProjection[3][2] / (ndc - dot(depthRow, wRow));
    return clamp((scene - 1.0 / gl_FragCoord.w) / 0.8, 0.0, 1.0);
}
#else
float softness() { return 1.0; }
#endif

// A ring running out from the hit at 9 blocks a second over 1.2 s, and a flash at the spot.
float ripple(vec4 hit, vec3 n) {
    if (hit.w < 0.0 || hit.w > 1.2 || dot(hit.xyz, hit.xyz) < 0.5) return 0.0;
    float arc = acos(clamp(dot(n, normalize(hit.xyz)), -1.0, 1.0)) * ShieldRadius;
    float front = arc - hit.w * 9.0;
    return exp(-front * front * 0.8) * (1.0 - hit.w / 1.2) + exp(-arc * 0.7) * max(0.0, 1.0 - hit.w * 3.0);
}

void main() {
    vec3 tint = vec3(0.35, 0.7, 1.0);
    if (EffectMode > 0.5) {
        // Beam: bright across its middle, pulses running up towards the shield.
        float across = 1.0 - abs(texCoord0.x * 2.0 - 1.0);
        float pulse = 0.75 + 0.25 * sin(texCoord0.y * 18.0 - EffectTime * 12.0);
        fragColor = vec4(mix(tint, vec3(1.0), across * 0.6), across * across * pulse * Strength * softness()) * vertexColor * ColorModulator;
        return;
    }
    // UV is longitude (u) and polar angle from +Y (v), so the normal comes from it alone.
    float polar = texCoord0.y * 3.14159265, azimuth = texCoord0.x * 6.28318531;
    vec3 n = vec3(sin(polar) * cos(azimuth), cos(polar), sin(polar) * sin(azimuth));
    float rim = pow(1.0 - abs(dot(n, normalize(ViewVector - n * ShieldRadius))), 3.0);
    vec2 grid = abs(fract(texCoord0 * vec2(48.0, 24.0)) - 0.5) * 2.0;
    float lines = smoothstep(0.9, 1.0, max(grid.x, grid.y)) * (0.6 + 0.4 * sin(EffectTime * 3.0 + texCoord0.y * 40.0));
    float hits = ripple(Hit0, n) + ripple(Hit1, n) + ripple(Hit2, n) + ripple(Hit3, n)
            + ripple(Hit4, n) + ripple(Hit5, n) + ripple(Hit6, n) + ripple(Hit7, n);
    float alpha = (0.08 + 0.55 * rim + 0.25 * lines + hits) * Strength + BreakFlash;
    vec3 color = mix(tint, vec3(1.0), clamp(hits + BreakFlash, 0.0, 1.0));
    fragColor = vec4(color, clamp(alpha, 0.0, 1.0) * softness()) * vertexColor * ColorModulator;
}
