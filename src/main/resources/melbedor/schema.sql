create table if not exists depuneri (id_dec bigint primary key, exista_zip char(1));
create table if not exists bilant1061 (id_dec bigint primary key, cui varchar(20), an int, luna int,
    den varchar(200), total_plata bigint);
create table if not exists f07 (id_dec bigint, formular char(3), rand varchar(50), valoare bigint);
