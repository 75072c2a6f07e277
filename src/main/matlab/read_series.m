function [images, normal, positions] = read_series(imageDir)
%READ_SERIES Reads the DICOM images of imageDir (the files with ImagePositionPatient) ordered along
%   the slice normal, cross(row, column) of ImageOrientationPatient, with their positions on it.
f = dir(imageDir);
images = {};
for i = 1:numel(f)
  if ~f(i).isdir
    s = read_dicom(fullfile(imageDir, f(i).name));
    if isfield(s, 'ImagePositionPatient')
      images{end + 1} = s;
    end
  end
end
if isempty(images)
  error('read_series: no DICOM images in %s', imageDir);
end
o = images{1}.ImageOrientationPatient;
normal = cross(o(1:3), o(4:6));
positions = cellfun(@(s) dot(normal, s.ImagePositionPatient), images);
[positions, k] = sort(positions);
images = images(k);
end
