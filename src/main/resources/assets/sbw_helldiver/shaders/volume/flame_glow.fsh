#version 330 core
uniform sampler2D Flame, Bloom;
uniform float BloomStrength;
uniform int Mode;
uniform vec2 Step;
in vec2 texCoord;
out vec4 fragColor;

void main() {
    if (Mode == 0) {
        vec2 t = 1.0 / vec2(textureSize(Flame, 0));
        fragColor = 0.25 * (texture(Flame, texCoord + t.xy) + texture(Flame, texCoord - t.xy)
                + texture(Flame, texCoord + vec2(t.x, -t.y)) + texture(Flame, texCoord - vec2(t.x, -t.y)));
    } else if (Mode == 1) {
        float w[5] = float[](0.227, 0.1945, 0.1216, 0.054, 0.0162);
        fragColor = texture(Flame, texCoord) * w[0];
        for (int i = 1; i < 5; i++)
            fragColor += (texture(Flame, texCoord + Step * float(i)) + texture(Flame, texCoord - Step * float(i))) * w[i];
    } else {
        vec4 flame = texture(Flame, texCoord);
        fragColor = vec4(flame.rgb + texture(Bloom, texCoord).rgb * BloomStrength, Mode == 2 ? flame.a : 0.0);
    }
}
