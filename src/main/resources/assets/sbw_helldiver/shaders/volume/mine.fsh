#version 330 core
uniform sampler2D SceneDepth;
uniform mat4 Projection;
uniform vec2 Viewport;
in vec3 color;
in float depth;
out vec4 fragColor;

void main() {
    float ndc = texture(SceneDepth, gl_FragCoord.xy / Viewport).r * 2.0 - 1.0;
    float scene = Projection[3][2] / (ndc + Projection[2][2]);
    fragColor = vec4(color, max(color.r, max(color.g, color.b))) * (1.0 - smoothstep(0.05, 0.6, depth - scene));
}
