#version 330 core
uniform sampler2D SceneDepth;
uniform mat4 InverseProjection;
uniform mat3 InverseViewRotation;
uniform vec2 Viewport;
uniform int Count;
uniform vec4 Lights[32];
uniform float Strength[32];
out vec4 fragColor;

void main() {
    vec2 uv = gl_FragCoord.xy / Viewport;
    float depth = texture(SceneDepth, uv).r;
    if (depth >= 1.0) discard;
    vec4 v = InverseProjection * vec4(vec3(uv, depth) * 2.0 - 1.0, 1.0);
    vec3 p = InverseViewRotation * (v.xyz / v.w);
    vec3 n = normalize(cross(dFdx(p), dFdy(p)));
    if (dot(n, p) > 0.0) n = -n;
    float light = 0.0;
    for (int i = 0; i < Count; i++) {
        vec3 l = Lights[i].xyz - p;
        float d = length(l), fall = max(1.0 - d / Lights[i].w, 0.0);
        light += Strength[i] * fall * fall * (0.25 + 0.75 * max(dot(n, l / d), 0.0));
    }
    fragColor = vec4(light * vec3(1.0, 0.5, 0.16), 0.0);
}
