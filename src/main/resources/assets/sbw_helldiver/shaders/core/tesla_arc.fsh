#version 150
uniform vec4 ColorModulator;
in vec4 vertexColor;
in vec2 texCoord0;
out vec4 fragColor;
uniform float GameTime;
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

// Additive: a white core inside a coloured glow across the ribbon (v), flickering along it (u).
void main() {
    float across = 1.0 - abs(texCoord0.y * 2.0 - 1.0);
    float flicker = 0.8 + 0.2 * sin(GameTime * 40800.0 + texCoord0.x * 20.0);
    vec3 light = vertexColor.rgb * across * across + vec3(smoothstep(0.55, 1.0, across));
    fragColor = vec4(light * flicker * vertexColor.a * softness(), 1.0) * ColorModulator;
}
