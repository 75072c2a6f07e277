function s = read_dicom(fileName)
%READ_DICOM Reads the attributes named below from a DICOM file in explicit or implicit VR little
%   endian; sequences come as cell arrays of structs, other attributes are skipped. Gives [] for a
%   file that is not DICOM.
fid = fopen(fileName, 'r');
if fid < 0
  error('read_dicom: cannot open %s', fileName);
end
b = fread(fid, Inf, 'uint8=>uint8')';
fclose(fid);
s = [];
if numel(b) > 132 && strcmp(char(b(129:132)), 'DICM')
  s = parse(b, 133, numel(b), true);
end
end

function [s, p] = parse(b, p, stop, ex)
% Reads the elements from p up to stop or to an item delimiter; the file meta group is always
% explicit VR and its transfer syntax tells the rest.
persistent names
if isempty(names)
  names = {'00020010' 'TransferSyntaxUID' 'UI'; '00080016' 'SOPClassUID' 'UI'; ...
    '00080018' 'SOPInstanceUID' 'UI'; '00080020' 'StudyDate' 'DA'; '00080030' 'StudyTime' 'TM'; ...
    '00080050' 'AccessionNumber' 'SH'; '00080090' 'ReferringPhysicianName' 'PN'; ...
    '00100010' 'PatientName' 'PN'; '00100020' 'PatientID' 'LO'; '00100030' 'PatientBirthDate' 'DA'; ...
    '00100040' 'PatientSex' 'CS'; '00180050' 'SliceThickness' 'DS'; ...
    '0020000D' 'StudyInstanceUID' 'UI'; '0020000E' 'SeriesInstanceUID' 'UI'; ...
    '00200010' 'StudyID' 'SH'; '00200032' 'ImagePositionPatient' 'DS'; ...
    '00200037' 'ImageOrientationPatient' 'DS'; '00200052' 'FrameOfReferenceUID' 'UI'; ...
    '00280010' 'Rows' 'US'; '00280011' 'Columns' 'US'; '00280030' 'PixelSpacing' 'DS'; ...
    '30060020' 'StructureSetROISequence' 'SQ'; '30060022' 'ROINumber' 'IS'; ...
    '30060026' 'ROIName' 'LO'; '3006002A' 'ROIDisplayColor' 'IS'; ...
    '30060039' 'ROIContourSequence' 'SQ'; '30060040' 'ContourSequence' 'SQ'; ...
    '30060042' 'ContourGeometricType' 'CS'; '30060050' 'ContourData' 'DS'; ...
    '30060084' 'ReferencedROINumber' 'IS'};
end
s = struct();
while p + 7 <= stop
  g = u(b, p, 2);
  e = u(b, p + 2, 2);
  if g == 65534
    p = p + 8;
    return
  end
  if ex || g == 2
    vr = char(b(p + 4:p + 5));
    if any(strcmp(vr, {'OB' 'OW' 'OF' 'OD' 'OL' 'OV' 'SQ' 'SV' 'UC' 'UN' 'UR' 'UT' 'UV'}))
      n = u(b, p + 8, 4);
      p = p + 12;
    else
      n = u(b, p + 6, 2);
      p = p + 8;
    end
  else
    n = u(b, p + 4, 4);
    p = p + 8;
  end
  k = find(strcmp(sprintf('%04X%04X', g, e), names(:, 1)));
  if n == 4294967295 || (~isempty(k) && strcmp(names{k, 3}, 'SQ'))
    [v, p] = sq(b, p, n, ex);
  else
    v = b(p:p + n - 1);
    p = p + n;
  end
  if ~isempty(k)
    if any(strcmp(names{k, 3}, {'DS' 'IS'}))
      v = sscanf(strrep(char(v), '\', ' '), '%f');
    elseif strcmp(names{k, 3}, 'US')
      v = double(typecast(v, 'uint16'));
    elseif ~strcmp(names{k, 3}, 'SQ')
      v = deblank(char(v));
    end
    s.(names{k, 2}) = v;
    if k == 1   % TransferSyntaxUID
      ex = ~strcmp(v, '1.2.840.10008.1.2');
    end
  end
end
end

function [c, p] = sq(b, p, n, ex)
% Reads the items of a sequence of n bytes, or up to its delimiter when n is undefined.
c = {};
stop = min(p + n, numel(b) + 1) - 1;
while p + 7 <= stop
  e = u(b, p + 2, 2);
  len = u(b, p + 4, 4);
  p = p + 8;
  if e == 57565
    return
  elseif len == 4294967295
    [c{end + 1}, p] = parse(b, p, numel(b), ex);
  else
    c{end + 1} = parse(b, p, p + len - 1, ex);
    p = p + len;
  end
end
end

function v = u(b, p, n)
v = double(b(p:p + n - 1)) * 256 .^ (0:n - 1)';
end
