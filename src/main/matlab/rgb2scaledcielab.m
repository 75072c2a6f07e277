function lab = rgb2scaledcielab(rgb)
%RGB2SCALEDCIELAB Converts an RGB display colour (0-255, row or column) to DICOM scaled CIELab
%   (PS3.3 C.10.7.1.1): sRGB, D65 white, CIE 1976 L*a*b* with L* 0..100 and a*, b* -128..127
%   each scaled to 0..65535, as a 1x3 row.
c = double(rgb(:)') / 255;
k = c > 0.04045;
c(k) = ((c(k) + 0.055) / 1.055) .^ 2.4;
c(~k) = c(~k) / 12.92;
xyz = c * [0.4124 0.3576 0.1805; 0.2126 0.7152 0.0722; 0.0193 0.1192 0.9505]' ./ [0.95047 1 1.08883];
f = xyz .^ (1 / 3);
k = xyz <= (6 / 29) ^ 3;
f(k) = xyz(k) / (3 * (6 / 29) ^ 2) + 4 / 29;
lab = round([(116 * f(2) - 16) * 65535 / 100, ...
             (500 * (f(1) - f(2)) + 128) * 65535 / 255, ...
             (200 * (f(2) - f(3)) + 128) * 65535 / 255]);
end
