precision mediump float;
varying vec2 v_texCoords;
uniform sampler2D u_texId;
uniform float viewAlpha[1];
uniform float colorValue[4];
uniform float fractionTime[1];
void main() {
vec4 texture1 = texture2D(u_texId, v_texCoords);
vec4 color = vec4(colorValue[0], colorValue[1], colorValue[2], colorValue[3]);
gl_FragColor = mix(color, texture1, fractionTime[0]);
gl_FragColor.a = gl_FragColor.a * viewAlpha[0];
}
