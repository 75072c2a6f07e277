function uid = write_DSO(fileName, mask, imageDir, segmentLabel, displayColor, seriesDescription, seriesNumber)
%WRITE_DSO Writes mask (rows x columns x slices of the image series in imageDir) as a DICOM
%   Segmentation Object with one binary segment, in explicit VR little endian, and gives its
%   SOPInstanceUID.
images = read_series(imageDir);
im = images{1};
sz = [size(mask, 1) size(mask, 2) size(mask, 3)];
if ~isequal(sz, [im.Rows im.Columns numel(images)])
  error('write_DSO: the mask is %dx%dx%d but the image series is %dx%dx%d', sz, im.Rows, im.Columns, numel(images));
end
rng('shuffle');
uid = newuid();
segClass = '1.2.840.10008.5.1.4.1.1.66.4';
organization = newuid();
equipment = 'lormeria';
now_ = now;
refs = cell(1, numel(images));
frames = refs;
for k = 1:numel(images)
  ref = [el('00081150', 'UI', images{k}.SOPClassUID) el('00081155', 'UI', images{k}.SOPInstanceUID)];
  refs{k} = ref;
  frames{k} = [el('00089124', 'SQ', {[ ...
      el('00082112', 'SQ', {[ref el('0040A170', 'SQ', {code('121322', 'DCM', 'Source image for image processing operation')})]}) ...
      el('00089215', 'SQ', {code('113076', 'DCM', 'Segmentation')})]}) ...
    el('00209111', 'SQ', {el('00209157', 'UL', [1 k])}) ...
    el('00209113', 'SQ', {el('00200032', 'DS', images{k}.ImagePositionPatient)}) ...
    el('0062000A', 'SQ', {el('0062000B', 'US', 1)})];
end
bits = permute(mask ~= 0, [2 1 3]);
bits = [bits(:); false(mod(-numel(bits), 8), 1)];
tissue = code('85756007', 'SCT', 'Tissue');
data = [el('00080008', 'CS', 'DERIVED\PRIMARY') el('00080016', 'UI', segClass) el('00080018', 'UI', uid) ...
  el('00080020', 'DA', im.StudyDate) el('00080023', 'DA', datestr(now_, 'yyyymmdd')) ...
  el('00080030', 'TM', im.StudyTime) el('00080033', 'TM', datestr(now_, 'HHMMSS')) ...
  el('00080050', 'SH', im.AccessionNumber) el('00080060', 'CS', 'SEG') el('00080070', 'LO', equipment) ...
  el('00080090', 'PN', im.ReferringPhysicianName) el('0008103E', 'LO', seriesDescription) ...
  el('00081090', 'LO', equipment) ...
  el('00081115', 'SQ', {[el('0008114A', 'SQ', refs) el('0020000E', 'UI', im.SeriesInstanceUID)]}) ...
  el('00100010', 'PN', im.PatientName) el('00100020', 'LO', im.PatientID) ...
  el('00100030', 'DA', im.PatientBirthDate) el('00100040', 'CS', im.PatientSex) ...
  el('00181000', 'LO', equipment) el('00181020', 'LO', equipment) ...
  el('0020000D', 'UI', im.StudyInstanceUID) el('0020000E', 'UI', newuid()) el('00200010', 'SH', im.StudyID) ...
  el('00200011', 'IS', seriesNumber) el('00200013', 'IS', 1) el('00200052', 'UI', im.FrameOfReferenceUID) ...
  el('00201040', 'LO', '') el('00209221', 'SQ', {el('00209164', 'UI', organization)}) ...
  el('00209222', 'SQ', { ...
    [el('00209164', 'UI', organization) el('00209165', 'AT', tag('0062000B')) el('00209167', 'AT', tag('0062000A'))], ...
    [el('00209164', 'UI', organization) el('00209165', 'AT', tag('00200032')) el('00209167', 'AT', tag('00209113'))]}) ...
  el('00280002', 'US', 1) el('00280004', 'CS', 'MONOCHROME2') el('00280008', 'IS', numel(images)) ...
  el('00280010', 'US', im.Rows) el('00280011', 'US', im.Columns) el('00280100', 'US', 1) ...
  el('00280101', 'US', 1) el('00280102', 'US', 0) el('00280103', 'US', 0) el('00282110', 'CS', '00') ...
  el('00620001', 'CS', 'BINARY') ...
  el('00620002', 'SQ', {[el('00620003', 'SQ', {tissue}) el('00620004', 'US', 1) ...
    el('00620005', 'LO', segmentLabel) el('00620008', 'CS', 'MANUAL') ...
    el('0062000D', 'US', rgb2scaledcielab(displayColor)) el('0062000F', 'SQ', {tissue})]}) ...
  el('00700080', 'CS', 'SEGMENTATION') el('00700081', 'LO', seriesDescription) el('00700084', 'PN', equipment) ...
  el('52009229', 'SQ', {[el('00209116', 'SQ', {el('00200037', 'DS', im.ImageOrientationPatient)}) ...
    el('00289110', 'SQ', {[el('00180050', 'DS', im.SliceThickness) el('00280030', 'DS', im.PixelSpacing)]})]}) ...
  el('52009230', 'SQ', frames) ...
  el('7FE00010', 'OB', 2 .^ (0:7) * reshape(bits, 8, []))];
meta = [el('00020001', 'OB', [0 1]) el('00020002', 'UI', segClass) el('00020003', 'UI', uid) ...
  el('00020010', 'UI', '1.2.840.10008.1.2.1') el('00020012', 'UI', '2.25.91643105782239150722049')];
fid = fopen(fileName, 'w');
if fid < 0
  error('write_DSO: cannot write %s', fileName);
end
fwrite(fid, [zeros(1, 128, 'uint8') uint8('DICM') el('00020000', 'UL', numel(meta)) meta data], 'uint8');
fclose(fid);
end

function uid = newuid()
% A new UID under the 2.25 root: a random decimal number.
uid = ['2.25.' sprintf('%d', randi(9), randi([0 9], 1, 35))];
end

function b = code(value, scheme, meaning)
b = [el('00080100', 'SH', value) el('00080102', 'SH', scheme) el('00080104', 'LO', meaning)];
end

function b = tag(t)
b = typecast(uint16(hex2dec({t(1:4) t(5:8)}))', 'uint8');
end

function b = el(t, vr, v)
% One element in explicit VR little endian; a sequence takes a cell array of encoded items and,
% like them, has undefined length.
if strcmp(vr, 'SQ')
  for i = 1:numel(v)
    v{i} = [tag('FFFEE000') 255 255 255 255 v{i} tag('FFFEE00D') 0 0 0 0];
  end
  v = [uint8([]) v{:} tag('FFFEE0DD') 0 0 0 0];
  n = 4294967295;
else
  if any(strcmp(vr, {'DS' 'IS'})) && isnumeric(v)
    v = sprintf('%.9g\\', v);
    v = v(1:end - 1);
  elseif strcmp(vr, 'US')
    v = typecast(uint16(v(:)'), 'uint8');
  elseif strcmp(vr, 'UL')
    v = typecast(uint32(v(:)'), 'uint8');
  end
  v = uint8(v);
  if mod(numel(v), 2)
    v(end + 1) = 32 * ~any(strcmp(vr, {'UI' 'OB'}));
  end
  n = numel(v);
end
if any(strcmp(vr, {'OB' 'SQ'}))
  b = [tag(t) uint8(vr) 0 0 typecast(uint32(n), 'uint8') v];
else
  b = [tag(t) uint8(vr) typecast(uint16(n), 'uint8') v];
end
end
