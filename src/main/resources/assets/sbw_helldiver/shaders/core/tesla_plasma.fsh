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

// Additive: a swirling radial glow with a white core, gone at the quad's edge.
void main() {
    vec2 p = texCoord0 * 2.0 - 1.0;
    float r = length(p);
    float swirl = 0.85 + 0.15 * sin(atan(p.y, p.x) * 5.0 + GameTime * 10800.0 + r * 8.0);
    vec3 light = vertexColor.rgb * exp(-r * r * 3.0) * swirl + vec3(smoothstep(0.35, 0.0, r));
    fragColor = vec4(light * max(0.0, 1.0 - r) * vertexColor.a * softness(), 1.0) * ColorModulator;
}
