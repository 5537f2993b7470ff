#version 330 core
uniform sampler2D SceneDepth;
uniform sampler3D DensityNoise;
uniform mat4 InverseProjection;
uniform mat3 InverseViewRotation;
uniform vec2 Viewport;
uniform vec3 Eye, FogColor;
uniform float Radius, Time, Seed, Extinction;
out vec4 fragColor;

vec3 viewPoint(vec2 uv, float depth) {
    vec4 p = InverseProjection * vec4(vec3(uv, depth) * 2.0 - 1.0, 1.0);
    return p.xyz / p.w;
}

void main() {
    vec2 uv = gl_FragCoord.xy / Viewport;
    float limit = length(viewPoint(uv, texture(SceneDepth, uv).r));
    vec3 dir = normalize(InverseViewRotation * viewPoint(uv, 0.0));
    float b = dot(Eye, dir), h = b * b - dot(Eye, Eye) + Radius * Radius;
    if (h <= 0.0) discard;
    h = sqrt(h);
    float t0 = max(-b - h, 0.0), t1 = min(-b + h, limit);
    if (t1 <= t0) discard;
    float dt = (t1 - t0) / 24.0;
    float t = t0 + dt * fract(sin(dot(gl_FragCoord.xy, vec2(12.9898, 78.233))) * 43758.5453);
    float transmit = 1.0;
    vec3 light = vec3(0.0);
    for (int i = 0; i < 24; i++, t += dt) {
        vec3 p = Eye + dir * t;
        vec3 q = p / 96.0 + vec3(Seed * 0.013, Time * 0.004, Seed * 0.007);
        float n = texture(DensityNoise, q).r * 0.65 + texture(DensityNoise, q * 2.7 - vec3(0.0, Time * 0.006, 0.0)).r * 0.35;
        float density = max(n * 1.5 - 0.3, 0.0) * smoothstep(1.0, 0.6, length(p) / Radius);
        float a = 1.0 - exp(-Extinction * density * dt);
        light += transmit * a * FogColor * (0.7 + 0.5 * n);
        transmit *= 1.0 - a;
    }
    fragColor = vec4(light, 1.0 - transmit);
}
