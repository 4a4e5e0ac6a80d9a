-- Cartilla de Vacunacion: esquema inicial de la base vacuna.db
-- Formato: cada sentencia termina con punto y coma al final de una linea.
-- Estado ANTERIOR a app/util/SchemaUpgrader.java: sim_somatometria.talla es INTEGER
-- y aun no existen sim_actualiza_sistema, sim_mivacuna_frecuencia ni la vista sim_percentil_ingles.

CREATE TABLE sim_neonato (
  sim_neonato_id INTEGER PRIMARY KEY AUTOINCREMENT,
  nombre TEXT,
  fecha_nac TEXT,
  sexo INTEGER NOT NULL DEFAULT 0,
  apgar INTEGER,
  sim_tipo_sangre_id INTEGER,
  activo INTEGER NOT NULL DEFAULT 1,
  nombre_imagen TEXT,
  alergia TEXT
);

CREATE TABLE sim_vacuna (
  sim_vacuna_id INTEGER PRIMARY KEY AUTOINCREMENT,
  vacuna TEXT,
  enfermedad_previene TEXT,
  color TEXT,
  activo INTEGER NOT NULL DEFAULT 1
);

CREATE TABLE sim_edad_frecuencia (
  sim_edad_frecuencia_id INTEGER PRIMARY KEY AUTOINCREMENT,
  edad_frecuencia TEXT NOT NULL,
  edad_meses INTEGER NOT NULL
);

CREATE TABLE sim_vacuna_frecuencia (
  sim_vacuna_frecuencia_id INTEGER PRIMARY KEY AUTOINCREMENT,
  sim_vacuna_id INTEGER NOT NULL,
  sim_edad_frecuencia_id INTEGER NOT NULL
);

CREATE TABLE sim_neonato_vacuna (
  sim_neonato_vacuna_id INTEGER PRIMARY KEY AUTOINCREMENT,
  sim_vacuna_id INTEGER NOT NULL,
  sim_neonato_id INTEGER NOT NULL,
  sim_vacuna_frecuencia_id INTEGER,
  fecha_alarma TEXT,
  fecha_aplicacion TEXT,
  alarma INTEGER NOT NULL DEFAULT 0,
  activo INTEGER NOT NULL DEFAULT 1
);

-- Column list and order must stay exactly as SchemaUpgrader copies them (INSERT ... SELECT without a column list).
CREATE TABLE sim_somatometria (
  sim_somatometria_id INTEGER PRIMARY KEY AUTOINCREMENT,
  sim_neonato_id INTEGER NOT NULL,
  fecha_captura INTEGER NOT NULL,
  tipo_edad INTEGER NOT NULL DEFAULT 0,
  edad INTEGER NOT NULL DEFAULT 0,
  peso REAL NOT NULL DEFAULT 0,
  talla INTEGER NOT NULL DEFAULT 0,
  edad_dia INTEGER,
  activo INTEGER NOT NULL DEFAULT 1
);

CREATE TABLE sim_alimentacion (
  sim_alimentacion_id INTEGER PRIMARY KEY AUTOINCREMENT,
  sim_neonato_id INTEGER NOT NULL,
  fecha_prescripcion INTEGER,
  alimentacion TEXT,
  activo INTEGER NOT NULL DEFAULT 1
);

CREATE TABLE sim_receta (
  sim_receta_id INTEGER PRIMARY KEY AUTOINCREMENT,
  sim_neonato_id INTEGER NOT NULL,
  fecha_prescripcion INTEGER,
  observaciones TEXT,
  receta_imagen TEXT,
  activo INTEGER NOT NULL DEFAULT 1
);

CREATE TABLE sim_recordatorio (
  sim_recordatorio_id INTEGER PRIMARY KEY AUTOINCREMENT,
  sim_neonato_id INTEGER NOT NULL,
  fecha_captura TEXT,
  fecha_inicio TEXT,
  tipo_recordatorio INTEGER,
  nombre_recordatorio TEXT,
  periodo INTEGER,
  frecuencia INTEGER,
  cantidad INTEGER,
  activo INTEGER NOT NULL DEFAULT 1
);

CREATE TABLE sim_recordatorio_alarma (
  sim_recordatorio_alarma_id INTEGER PRIMARY KEY AUTOINCREMENT,
  sim_recordatorio_id INTEGER NOT NULL,
  fecha_recordatorio TEXT,
  fecha_aplicado TEXT,
  estatus INTEGER,
  cantidad INTEGER,
  activo INTEGER NOT NULL DEFAULT 1,
  tipo_recordatorio INTEGER
);

CREATE TABLE sim_grafica (
  sim_grafica_id INTEGER PRIMARY KEY AUTOINCREMENT,
  valor INTEGER
);

-- tipo: 0 = longitud para la edad (cm), 1 = peso para la edad (kg). sexo: 0 = nino, 1 = nina. valor = edad en meses.
CREATE TABLE sim_percentil (
  sim_percentil_id INTEGER PRIMARY KEY AUTOINCREMENT,
  valor REAL, tipo INTEGER, sexo INTEGER,
  l REAL, m REAL, s REAL,
  p01 REAL, p1 REAL, p3 REAL, p5 REAL, p10 REAL, p15 REAL, p25 REAL,
  p50 REAL, p75 REAL, p85 REAL, p90 REAL, p95 REAL, p97 REAL, p99 REAL, p999 REAL
);

CREATE VIEW sim_vacuna_v AS
SELECT vf.sim_vacuna_frecuencia_id AS sim_vacuna_frecuencia_id,
       vf.sim_vacuna_id AS sim_vacuna_id,
       vf.sim_edad_frecuencia_id AS sim_edad_frecuencia_id,
       ef.edad_meses AS edad_meses,
       ef.edad_frecuencia AS edad_frecuencia,
       v.vacuna AS vacuna,
       v.enfermedad_previene AS enfermedad_previene,
       v.color AS color,
       v.activo AS activo
FROM sim_vacuna_frecuencia vf
INNER JOIN sim_edad_frecuencia ef ON ef.sim_edad_frecuencia_id = vf.sim_edad_frecuencia_id
LEFT JOIN sim_vacuna v ON v.sim_vacuna_id = vf.sim_vacuna_id;

INSERT INTO sim_vacuna (sim_vacuna_id, vacuna, enfermedad_previene, color, activo) VALUES
(1, 'BCG', 'Tuberculosis', '#FFF9C4', 1),
(2, 'Hepatitis B', 'Hepatitis B', '#C8E6C9', 1),
(3, 'Pentavalente acelular', 'Difteria, tos ferina, tétanos, poliomielitis e Haemophilus influenzae b', '#BBDEFB', 1),
(4, 'DPT', 'Difteria, tos ferina y tétanos', '#FFE0B2', 1),
(5, 'Rotavirus', 'Diarrea por rotavirus', '#F8BBD0', 1),
(6, 'Neumocócica conjugada', 'Infecciones por neumococo', '#D1C4E9', 1),
(7, 'Influenza', 'Influenza', '#B2EBF2', 1),
(8, 'SRP', 'Sarampión, rubéola y parotiditis', '#FFCDD2', 1),
(9, 'Hepatitis A', 'Hepatitis A', '#DCEDC8', 1),
(10, 'Varicela', 'Varicela', '#F0F4C3', 1);

INSERT INTO sim_edad_frecuencia (sim_edad_frecuencia_id, edad_frecuencia, edad_meses) VALUES
(1, 'Al nacer', 0),
(2, '2 meses', 2),
(3, '4 meses', 4),
(4, '6 meses', 6),
(5, '7 meses', 7),
(6, '12 meses', 12),
(7, '18 meses', 18),
(8, '4 años', 48),
(9, '6 años', 72);

-- One row per (vaccine, age) slot of the card. Every pair is unique.
INSERT INTO sim_vacuna_frecuencia (sim_vacuna_frecuencia_id, sim_vacuna_id, sim_edad_frecuencia_id) VALUES
(1, 1, 1),
(2, 2, 1),
(3, 2, 2),
(4, 2, 4),
(5, 3, 2),
(6, 3, 3),
(7, 3, 4),
(8, 3, 7),
(9, 4, 8),
(10, 5, 2),
(11, 5, 3),
(12, 5, 4),
(13, 6, 2),
(14, 6, 3),
(15, 6, 6),
(16, 7, 4),
(17, 7, 5),
(18, 7, 6),
(19, 8, 6),
(20, 8, 9),
(21, 9, 6),
(22, 10, 6);

-- WHO Child Growth Standards 0-24 months (P3, P15, P50, P85, P97, rounded to 0.1). m = median.
INSERT INTO sim_percentil (sim_percentil_id, valor, tipo, sexo, m, p3, p15, p50, p85, p97) VALUES
(1, 0, 1, 0, 3.3, 2.5, 2.9, 3.3, 3.9, 4.3),
(2, 1, 1, 0, 4.5, 3.4, 3.9, 4.5, 5.1, 5.7),
(3, 2, 1, 0, 5.6, 4.4, 4.9, 5.6, 6.3, 7.0),
(4, 3, 1, 0, 6.4, 5.1, 5.6, 6.4, 7.2, 7.9),
(5, 4, 1, 0, 7.0, 5.6, 6.2, 7.0, 7.9, 8.6),
(6, 5, 1, 0, 7.5, 6.1, 6.7, 7.5, 8.4, 9.2),
(7, 6, 1, 0, 7.9, 6.4, 7.1, 7.9, 8.9, 9.7),
(8, 7, 1, 0, 8.3, 6.7, 7.4, 8.3, 9.3, 10.2),
(9, 8, 1, 0, 8.6, 7.0, 7.7, 8.6, 9.6, 10.5),
(10, 9, 1, 0, 8.9, 7.2, 7.9, 8.9, 10.0, 10.9),
(11, 10, 1, 0, 9.2, 7.5, 8.2, 9.2, 10.3, 11.2),
(12, 11, 1, 0, 9.4, 7.7, 8.4, 9.4, 10.5, 11.5),
(13, 12, 1, 0, 9.6, 7.8, 8.6, 9.6, 10.8, 11.8),
(14, 13, 1, 0, 9.9, 8.0, 8.8, 9.9, 11.1, 12.1),
(15, 14, 1, 0, 10.1, 8.2, 9.0, 10.1, 11.3, 12.4),
(16, 15, 1, 0, 10.3, 8.4, 9.2, 10.3, 11.6, 12.7),
(17, 16, 1, 0, 10.5, 8.5, 9.4, 10.5, 11.8, 12.9),
(18, 17, 1, 0, 10.7, 8.7, 9.6, 10.7, 12.0, 13.2),
(19, 18, 1, 0, 10.9, 8.9, 9.7, 10.9, 12.3, 13.5),
(20, 19, 1, 0, 11.1, 9.0, 9.9, 11.1, 12.5, 13.7),
(21, 20, 1, 0, 11.3, 9.2, 10.1, 11.3, 12.7, 14.0),
(22, 21, 1, 0, 11.5, 9.3, 10.3, 11.5, 13.0, 14.3),
(23, 22, 1, 0, 11.8, 9.5, 10.5, 11.8, 13.2, 14.5),
(24, 23, 1, 0, 12.0, 9.7, 10.6, 12.0, 13.4, 14.8),
(25, 24, 1, 0, 12.2, 9.8, 10.8, 12.2, 13.7, 15.1),
(26, 0, 1, 1, 3.2, 2.4, 2.8, 3.2, 3.7, 4.2),
(27, 1, 1, 1, 4.2, 3.2, 3.6, 4.2, 4.8, 5.4),
(28, 2, 1, 1, 5.1, 4.0, 4.5, 5.1, 5.9, 6.5),
(29, 3, 1, 1, 5.8, 4.6, 5.1, 5.8, 6.7, 7.4),
(30, 4, 1, 1, 6.4, 5.1, 5.6, 6.4, 7.3, 8.1),
(31, 5, 1, 1, 6.9, 5.5, 6.1, 6.9, 7.8, 8.7),
(32, 6, 1, 1, 7.3, 5.8, 6.4, 7.3, 8.3, 9.2),
(33, 7, 1, 1, 7.6, 6.1, 6.7, 7.6, 8.7, 9.6),
(34, 8, 1, 1, 7.9, 6.3, 7.0, 7.9, 9.0, 10.0),
(35, 9, 1, 1, 8.2, 6.6, 7.3, 8.2, 9.3, 10.4),
(36, 10, 1, 1, 8.5, 6.8, 7.5, 8.5, 9.6, 10.7),
(37, 11, 1, 1, 8.7, 7.0, 7.7, 8.7, 9.9, 11.0),
(38, 12, 1, 1, 8.9, 7.1, 7.9, 8.9, 10.2, 11.3),
(39, 13, 1, 1, 9.2, 7.3, 8.1, 9.2, 10.4, 11.6),
(40, 14, 1, 1, 9.4, 7.5, 8.3, 9.4, 10.7, 11.9),
(41, 15, 1, 1, 9.6, 7.7, 8.5, 9.6, 10.9, 12.2),
(42, 16, 1, 1, 9.8, 7.8, 8.7, 9.8, 11.2, 12.5),
(43, 17, 1, 1, 10.0, 8.0, 8.8, 10.0, 11.4, 12.7),
(44, 18, 1, 1, 10.2, 8.2, 9.0, 10.2, 11.6, 13.0),
(45, 19, 1, 1, 10.4, 8.3, 9.2, 10.4, 11.9, 13.3),
(46, 20, 1, 1, 10.6, 8.5, 9.4, 10.6, 12.1, 13.5),
(47, 21, 1, 1, 10.9, 8.7, 9.6, 10.9, 12.4, 13.8),
(48, 22, 1, 1, 11.1, 8.8, 9.8, 11.1, 12.6, 14.1),
(49, 23, 1, 1, 11.3, 9.0, 9.9, 11.3, 12.8, 14.3),
(50, 24, 1, 1, 11.5, 9.2, 10.1, 11.5, 13.1, 14.6),
(51, 0, 0, 0, 49.9, 46.3, 47.9, 49.9, 51.8, 53.4),
(52, 1, 0, 0, 54.7, 51.1, 52.7, 54.7, 56.7, 58.4),
(53, 2, 0, 0, 58.4, 54.7, 56.4, 58.4, 60.5, 62.2),
(54, 3, 0, 0, 61.4, 57.6, 59.3, 61.4, 63.5, 65.3),
(55, 4, 0, 0, 63.9, 60.0, 61.7, 63.9, 66.0, 67.8),
(56, 5, 0, 0, 65.9, 61.9, 63.7, 65.9, 68.1, 69.9),
(57, 6, 0, 0, 67.6, 63.6, 65.4, 67.6, 69.8, 71.6),
(58, 7, 0, 0, 69.2, 65.1, 66.9, 69.2, 71.4, 73.2),
(59, 8, 0, 0, 70.6, 66.5, 68.3, 70.6, 72.9, 74.7),
(60, 9, 0, 0, 72.0, 67.7, 69.6, 72.0, 74.3, 76.2),
(61, 10, 0, 0, 73.3, 69.0, 70.9, 73.3, 75.6, 77.6),
(62, 11, 0, 0, 74.5, 70.2, 72.1, 74.5, 77.0, 78.9),
(63, 12, 0, 0, 75.7, 71.3, 73.3, 75.7, 78.2, 80.2),
(64, 13, 0, 0, 76.9, 72.4, 74.4, 76.9, 79.4, 81.5),
(65, 14, 0, 0, 78.0, 73.4, 75.5, 78.0, 80.6, 82.7),
(66, 15, 0, 0, 79.1, 74.4, 76.5, 79.1, 81.8, 83.9),
(67, 16, 0, 0, 80.2, 75.4, 77.5, 80.2, 82.9, 85.1),
(68, 17, 0, 0, 81.2, 76.3, 78.5, 81.2, 84.0, 86.2),
(69, 18, 0, 0, 82.3, 77.2, 79.5, 82.3, 85.1, 87.3),
(70, 19, 0, 0, 83.2, 78.1, 80.4, 83.2, 86.1, 88.4),
(71, 20, 0, 0, 84.2, 78.9, 81.3, 84.2, 87.1, 89.5),
(72, 21, 0, 0, 85.1, 79.7, 82.2, 85.1, 88.1, 90.5),
(73, 22, 0, 0, 86.0, 80.5, 83.0, 86.0, 89.1, 91.6),
(74, 23, 0, 0, 86.9, 81.3, 83.8, 86.9, 90.0, 92.6),
(75, 24, 0, 0, 87.8, 82.1, 84.6, 87.8, 91.0, 93.6),
(76, 0, 0, 1, 49.1, 45.6, 47.2, 49.1, 51.1, 52.7),
(77, 1, 0, 1, 53.7, 50.0, 51.7, 53.7, 55.7, 57.4),
(78, 2, 0, 1, 57.1, 53.2, 55.0, 57.1, 59.2, 60.9),
(79, 3, 0, 1, 59.8, 55.8, 57.6, 59.8, 62.0, 63.8),
(80, 4, 0, 1, 62.1, 58.0, 59.8, 62.1, 64.3, 66.2),
(81, 5, 0, 1, 64.0, 59.9, 61.7, 64.0, 66.3, 68.2),
(82, 6, 0, 1, 65.7, 61.5, 63.4, 65.7, 68.1, 70.0),
(83, 7, 0, 1, 67.3, 62.9, 64.9, 67.3, 69.7, 71.6),
(84, 8, 0, 1, 68.7, 64.3, 66.3, 68.7, 71.2, 73.2),
(85, 9, 0, 1, 70.1, 65.6, 67.6, 70.1, 72.6, 74.7),
(86, 10, 0, 1, 71.5, 66.8, 68.9, 71.5, 74.0, 76.1),
(87, 11, 0, 1, 72.8, 68.0, 70.2, 72.8, 75.4, 77.5),
(88, 12, 0, 1, 74.0, 69.2, 71.3, 74.0, 76.7, 78.9),
(89, 13, 0, 1, 75.2, 70.3, 72.5, 75.2, 77.9, 80.2),
(90, 14, 0, 1, 76.4, 71.3, 73.6, 76.4, 79.2, 81.4),
(91, 15, 0, 1, 77.5, 72.4, 74.7, 77.5, 80.3, 82.7),
(92, 16, 0, 1, 78.6, 73.3, 75.7, 78.6, 81.5, 83.9),
(93, 17, 0, 1, 79.7, 74.3, 76.7, 79.7, 82.6, 85.0),
(94, 18, 0, 1, 80.7, 75.2, 77.7, 80.7, 83.7, 86.2),
(95, 19, 0, 1, 81.7, 76.2, 78.7, 81.7, 84.8, 87.3),
(96, 20, 0, 1, 82.7, 77.0, 79.6, 82.7, 85.8, 88.4),
(97, 21, 0, 1, 83.7, 77.9, 80.5, 83.7, 86.8, 89.4),
(98, 22, 0, 1, 84.6, 78.7, 81.4, 84.6, 87.8, 90.5),
(99, 23, 0, 1, 85.5, 79.6, 82.2, 85.5, 88.8, 91.5),
(100, 24, 0, 1, 86.4, 80.3, 83.1, 86.4, 89.8, 92.5);
