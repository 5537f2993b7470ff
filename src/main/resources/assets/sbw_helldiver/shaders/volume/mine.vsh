#version 330 core
uniform mat4 Projection;
in vec3 Position;
in vec3 Color;
out vec3 color;
out float depth;

void main() {
    color = Color;
    depth = -Position.z;
    gl_Position = Projection * vec4(Position, 1.0);
}
