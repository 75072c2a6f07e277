function n = extractDSOsFromRT(rtStructFile, imageDir, outputDir)
%EXTRACTDSOSFROMRT Writes a DICOM Segmentation Object into outputDir for each ROI of an RT
%   Structure Set that has contours on the image series in imageDir, prints each file's path and
%   gives how many it wrote.
rt = read_dicom(rtStructFile);
[images, normal, positions] = read_series(imageDir);
first = images{1};
o = first.ImageOrientationPatient;
[cols, rows] = meshgrid(0:first.Columns - 1, 0:first.Rows - 1);
if ~exist(outputDir, 'dir')
  mkdir(outputDir);
end
n = 0;
for roi = rt.StructureSetROISequence
  r = roi{1};
  c = rt.ROIContourSequence(cellfun(@(x) x.ReferencedROINumber == r.ROINumber, rt.ROIContourSequence));
  if isempty(c) || ~isfield(c{1}, 'ContourSequence')
    continue
  end
  mask = false(first.Rows, first.Columns, numel(images));
  for contour = c{1}.ContourSequence
    if strcmp(contour{1}.ContourGeometricType, 'CLOSED_PLANAR')
      xyz = reshape(contour{1}.ContourData, 3, []);
      [~, k] = min(abs(positions - dot(normal, xyz(:, 1))));
      d = xyz - images{k}.ImagePositionPatient;
      col = o(1:3)' * d / images{k}.PixelSpacing(2);
      row = o(4:6)' * d / images{k}.PixelSpacing(1);
      mask(:, :, k) = xor(mask(:, :, k), inpolygon(cols, rows, col, row));
    end
  end
  file = fullfile(outputDir, [regexprep(r.ROIName, '[^A-Za-z0-9_-]', '_') '.dcm']);
  write_DSO(file, mask, imageDir, r.ROIName, c{1}.ROIDisplayColor, r.ROIName, r.ROINumber);
  disp(file);
  n = n + 1;
end
end
