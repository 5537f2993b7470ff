#version 330 core
uniform sampler2D SceneDepth;
uniform mat4 InverseProjection;
uniform mat3 InverseViewRotation;
uniform vec2 Viewport;
uniform float Time;
flat in vec4 flame;
flat in vec3 shape;
out vec4 fragColor;

float hash(vec3 p) {
    return fract(sin(dot(p, vec3(127.1, 311.7, 74.7))) * 43758.5453);
}

float noise(vec3 p) {
    vec3 i = floor(p), f = fract(p);
    f = f * f * (3.0 - 2.0 * f);
    vec2 e = vec2(1.0, 0.0);
    return mix(mix(mix(hash(i), hash(i + e.xyy), f.x), mix(hash(i + e.yxy), hash(i + e.xxy), f.x), f.y),
            mix(mix(hash(i + e.yyx), hash(i + e.xyx), f.x), mix(hash(i + e.yxx), hash(i + e.xxx), f.x), f.y), f.z);
}

vec3 viewPoint(vec2 uv, float depth) {
    vec4 p = InverseProjection * vec4(vec3(uv, depth) * 2.0 - 1.0, 1.0);
    return p.xyz / p.w;
}

void main() {
    vec2 uv = gl_FragCoord.xy / Viewport;
    float limit = length(viewPoint(uv, texture(SceneDepth, uv).r));
    vec3 dir = normalize(InverseViewRotation * viewPoint(uv, 0.0));
    vec3 centre = flame.xyz + vec3(0.0, shape.x * 0.5, 0.0);
    float b = dot(centre, dir), h = b * b - dot(centre, centre) + flame.w * flame.w + shape.x * shape.x * 0.25;
    if (h <= 0.0) discard;
    h = sqrt(h);
    float t0 = max(b - h, 0.0), t1 = min(b + h, limit);
    if (t1 <= t0) discard;
    float dt = (t1 - t0) / 16.0, transmit = 1.0;
    float t = t0 + dt * hash(vec3(gl_FragCoord.xy, shape.z));
    vec3 light = vec3(0.0);
    for (int i = 0; i < 16; i++, t += dt) {
        vec3 p = dir * t - flame.xyz;
        float y = p.y / shape.x;
        if (y < 0.0 || y > 1.0) continue;
        float n = noise(p * 2.2 - vec3(0.0, Time * 5.0, 0.0) + shape.z);
        float radius = flame.w * sqrt(1.0 - y) * (0.75 + 0.5 * n);
        float density = clamp((1.0 - length(p.xz) / radius) * 2.0, 0.0, 1.0) * (0.4 + n);
        float heat = density * (1.0 - y);
        float a = 1.0 - exp(-density * dt * 2.5);
        light += transmit * a * shape.y * mix(vec3(0.9, 0.18, 0.02), vec3(1.0, 0.8, 0.35), heat) * 1.6;
        transmit *= 1.0 - a;
    }
    fragColor = vec4(light, (1.0 - transmit) * 0.5);
}
